// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine

import com.integration.bold.VisitorInfo
import com.welrolix.nanoengine.model.conversation.SessionInfo
import com.welrolix.sdkcore.utils.NRError

/** What a chat needs to know of an account: its key and its session data. */
interface AccountInfo {
    val apiKey: String
    val info: SessionInfo
}

/** An account that opens a chat: an api key and the session data kept for it. */
open class Account(apiKey: String) : AccountInfo {

    private var key: String = apiKey
    private var sessionInfo: SessionInfo = SessionInfo()

    override val apiKey: String
        get() = key

    override val info: SessionInfo
        get() = sessionInfo

    fun apiKey(): String = key

    fun setApiKey(apiKey: String) {
        key = apiKey
    }

    fun info(): SessionInfo = sessionInfo

    fun setInfo(info: SessionInfo) {
        sessionInfo = info
    }

    /** The same session data, as the live-chat client names it. */
    var visitorInfo: VisitorInfo
        get() = sessionInfo
        set(value) {
            sessionInfo = value
        }

    /** Takes the key and session data of [accountInfo]. */
    fun update(accountInfo: AccountInfo) {
        key = accountInfo.apiKey
        sessionInfo = accountInfo.info
    }

    /** Null when the account can open a chat; an account without a key can't. */
    open fun validate(): NRError? =
        if (key.isBlank()) NRError("statement_error", "missing_params_error", "Chat can't be activated due to missing apiKey")
        else null

    override fun toString(): String = "${javaClass.simpleName}(apiKey=$key, info=$sessionInfo)"
}
