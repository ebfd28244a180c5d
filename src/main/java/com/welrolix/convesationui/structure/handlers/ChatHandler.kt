/*
 * Defines what a chat backend offers the conversation UI: event listening, string lookup, scope
 * and activity state, starting and ending chats, posting statements, file upload and listener
 * registration. Nearly every action has an empty default body, so an implementer overrides only
 * what it supports.
 */
package com.welrolix.convesationui.structure.handlers

import com.integration.core.FileUploadInfo
import com.integration.core.UploadResult
import com.welrolix.convesationui.structure.CustomStringProvider
import com.welrolix.convesationui.structure.history.ChatElementListener
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.EventListener

interface ChatHandler: EventListener, CustomStringProvider {

    val scope: StatementScope
    val isActive: Boolean
    fun isEnabled(featureName: String): Boolean
    fun isLiveChat(): Boolean
    fun startChat(accountInfo: AccountInfo? = null) {}
    fun endChat(forceClose: Boolean = false) {}

    fun post(message: ChatStatement) {}

    /**
     * Set an event listener.
     * @param listener an [EventListener] object.
     */
    fun setListener(listener: EventListener?) {}

    /**
     * Set the listener that receives the chat elements to store (history).
     */
    fun setChatElementListener(listener: ChatElementListener?) {}

    /**
     * Both overloads return the id unchanged and ignore formatArgs, so a handler without its own
     * strings shows raw ids.
     */
    override fun provide(id: String): String  = id
    override fun provide(id: String, vararg formatArgs: String): String = id

    fun uploadFile(uploadInfo: FileUploadInfo, uploadCompletion: ((UploadResult) -> Unit)? = null){}

    fun destruct() {}
}
