// Stand-in for the maker's live-chat client (com.integration.core session helpers), written from the
// project's callers. The values live in the visitor/session info's extra data.
package com.integration.core

import com.integration.async.core.UserInfo
import com.integration.bold.VisitorInfo

object LiveSession {
    private const val SecuredKey = "Secured"
    private const val SkipPrechatKey = "SkipPrechat"
    private const val VisitorIdKey = "VisitorId"
    private const val ChatIdKey = "ChatId"
    private const val ApplicationIdKey = "ApplicationId"
    private const val LanguageKey = "Language"

    /** The secured visitor data string handed to BoldChat.prepare, or "" when there is none. */
    @JvmStatic
    fun getSecuredInfo(visitorInfo: VisitorInfo?): String =
        visitorInfo?.getExtraData<Any>(SecuredKey)?.toString() ?: ""

    @JvmStatic
    fun setSkipPrechat(info: VisitorInfo, skip: Boolean) = info.addExtraData(SkipPrechatKey to skip)

    @JvmStatic
    fun isSkipPrechat(info: VisitorInfo): Boolean = info.getExtraData<Boolean>(SkipPrechatKey) == true

    /** The id the service gave this visitor at its first chat, or null before that. */
    @JvmStatic
    fun getVisitorId(info: VisitorInfo): String? = info.getExtraData(VisitorIdKey)

    internal fun setVisitorId(info: VisitorInfo, visitorId: String) = info.addExtraData(VisitorIdKey to visitorId)

    internal fun getChatId(info: VisitorInfo): Long? = info.getExtraData(ChatIdKey)

    internal fun setChatId(info: VisitorInfo, chatId: Long) = info.addExtraData(ChatIdKey to chatId)

    @JvmStatic
    fun setApplicationId(info: VisitorInfo, applicationId: String) = info.addExtraData(ApplicationIdKey to applicationId)

    @JvmStatic
    fun getApplicationId(info: VisitorInfo): String? = info.getExtraData(ApplicationIdKey)

    @JvmStatic
    fun getLanguage(info: VisitorInfo): String? = info.getExtraData(LanguageKey)
}

/** The async-messaging values kept in the session info. */
object AsyncSession {
    @JvmStatic
    fun getUserInfo(info: VisitorInfo): UserInfo? = info.getExtraData("UserInfo")

    @JvmStatic
    fun getSenderId(info: VisitorInfo): String? = info.getExtraData("SenderId")

    @JvmStatic
    fun getLastReceivedMessageId(info: VisitorInfo): String? = info.getExtraData("LastReceivedMessageId")

    @JvmStatic
    fun getShouldStartNewChat(info: VisitorInfo): Boolean? = info.getExtraData("ShouldStartNewChat")
}
