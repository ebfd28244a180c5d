/*
 * Holds an optional list of quick options with a chat statement, typed as a quick-options element.
 */
package com.welrolix.convesationui.structure.elements

import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.sdkcore.model.ChatStatement

class QuickOptionsElement(var options: List<QuickOption>? = null, var statementResponse: ChatStatement) : ChatElement(ChatElement.QuickOptionsElement) {

}
