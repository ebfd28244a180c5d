/*
 * A chat element of the system-message type. It is built either from a ChatStatement or from text,
 * scope and timestamp. Every constructor passes SystemMessageElement to LocalChatElement, and the
 * text-based ones wrap their arguments in a new ChatStatement first.
 */
package com.welrolix.convesationui.structure.elements

import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.SystemUtil

// Element type 4 marks system elements
open class SystemChatElement : LocalChatElement {

    constructor(content: String, scope: StatementScope, timestamp: Long = SystemUtil.generateTimestamp()) : this(ChatStatement(content, timestamp, scope))

    /**
     * Same as the first text constructor with the arguments reordered, but the timestamp has no
     * default here.
     */
    @Deprecated("Constructor signature changed. Please use other constructor options")
    constructor(timestamp: Long, content: String, scope: StatementScope) : this(ChatStatement(content, timestamp, scope))

    constructor(): super(SystemMessageElement)

    constructor(statement: ChatStatement): super(SystemMessageElement, statement)
}
