/*
 * Wraps a file's upload info, which can be replaced later, in an outgoing statement with empty
 * text.
 */
package com.welrolix.convesationui.views.chatelement

import com.integration.core.FileUploadInfo
import com.welrolix.nanoengine.model.conversation.statement.OutgoingStatement
import com.welrolix.sdkcore.model.StatementScope

class UploadChatStatement(var uploadInfo: FileUploadInfo, scope: StatementScope) : OutgoingStatement("", scope)
