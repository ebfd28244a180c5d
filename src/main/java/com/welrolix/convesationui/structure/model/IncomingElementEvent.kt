/*
 * A UserEvent that also carries a ChatStatement alongside its action and data.
 */
package com.welrolix.convesationui.structure.model

import com.welrolix.nanoengine.model.conversation.statement.ChatStatement

class IncomingElementEvent @JvmOverloads constructor(val statement: ChatStatement, action: String, data: Any? = null, postEvent: (() -> Unit)? = null)
    : UserEvent(action, data, postEvent)
