package com.welrolix.convesationui.structure.elements

import com.welrolix.nanoengine.model.conversation.statement.OutgoingStatement
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.SystemUtil

open class LocalChatElement: ContentChatElement, OutgoingElementModel {

    /**
     * The address of the form the user was sent to, for an element that reports that form's reply.
     */
    var replyUrl: String? = null

    /**
     * Uses element type 1, the same default as the other constructors.
     */
    constructor() : super(OutgoingElement) {}

    constructor(type: Int) : super(type)

    /**
     * Data object for displaying outgoing chat elements content (text to be rendered as a bubble)
     * @param statement containing the content and meta data of the chat element
     * @param type    The type of content element
     * @param status  Incoming status for the chat element
     */
    constructor(type: Int = OutgoingElement, statement: ChatStatement, status: Int = -1) :
            super(type, statement, status)

    /**
     * JvmOverloads exposes the trailing defaults to Java callers; the default timestamp is taken
     * when the element is built.
     */
    @JvmOverloads
    constructor(content: String, scope: StatementScope = StatementScope.UnknownScope, timestamp: Long = SystemUtil.generateTimestamp(), status: Int = -1, elementType: Int = OutgoingElement) :
            this(elementType, OutgoingStatement(content, timestamp, scope), status)

    /**
     * Builds the same statement as the content-first constructor, with the old parameter order.
     */
    @Deprecated("Constructor signature changed. Please use other constructor options")
    @JvmOverloads
    constructor(timestamp: Long, content: String, scope: StatementScope, status: Int = -1, elementType: Int = OutgoingElement) :
            this(elementType, OutgoingStatement(content, timestamp, scope), status)
}
