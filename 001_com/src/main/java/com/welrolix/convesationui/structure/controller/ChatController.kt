package com.welrolix.convesationui.structure.controller

import com.welrolix.nanoengine.model.configuration.ConversationSettings
import com.welrolix.sdkcore.model.StatementScope

private const val TAG_ChatController = "ChatController"

/**
 * Applies each scope's default in turn; an empty map leaves the settings unchanged.
 */
internal fun ConversationSettings.mergeChatLogRequestEnalability(defaults: Map<StatementScope, Boolean>) {

    defaults.forEach { (scope, enable) -> this.enableChatLogRequest(scope, enable, false) }
}
