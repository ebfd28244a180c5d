/*
 * A chat element backed by a ChatStatement that can also be stored and read as incoming content.
 * Scope is read from and written to the statement, and text maps to the inherited content. The
 * storage key is the whole element serialized to JSON with a Gson that keeps the concrete
 * statement class, so the key changes whenever any serialized field changes.
 */
package com.welrolix.convesationui.structure.elements

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.welrolix.nanoengine.model.AgentType
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.SystemUtil

open class ContentChatElement : ChatElement, StorableChatElement, IncomingElementModel {

    override var status: Int = -1

    override var scope: StatementScope
        get() = chatStatement.scope
        set(value) {chatStatement.scope = value}
    override val storageKey: ByteArray
        get() = elementGson.toJson(this).toByteArray()

    /**
     * Gives Java callers an explicit status() method next to the property accessor.
     */
    @JvmName("status")
    fun status(): Int {
        return status
    }

    companion object {
        /**
         * The hierarchy adapter covers every ChatStatement subclass, so the stored JSON records
         * and restores the concrete class.
         */
        internal val elementGson: Gson = GsonBuilder().apply {
            this.registerTypeHierarchyAdapter(ChatStatement::class.java, ChatStatementAdapter<ChatStatement>())
        }.create()
    }

    constructor(type: Int): super(type)
    constructor(type: Int, statement: ChatStatement) : super(type, statement)
    constructor(type: Int, statement: ChatStatement, status: Int = -1) : super(type, statement) {
        this.status = status
    }


    constructor(type: Int, chatElement: ContentChatElement) : this(type,chatElement.chatStatement,chatElement.status)

    /**
     * Builds a new statement with empty text that keeps the stored element's timestamp, scope and
     * status.
     */
    constructor(element: StorableChatElement):
            this(element.type, ChatStatement(text = "", timestamp = element.timestamp, scope = element.scope), element.status)

    @JvmOverloads
    constructor(type: Int, content: String = "", scope: StatementScope,
                timestamp: Long = SystemUtil.generateTimestamp(), status: Int = -1) :
            this(type, ChatStatement(text = content, timestamp = timestamp, scope = scope),status)

    /**
     * The agentType argument is accepted but not passed on.
     */
    @Deprecated("Constructor signature changed. Please use other constructor options")
    constructor(type: Int,timestamp: Long,content: String,
                       scope: StatementScope, agentType: AgentType = AgentType.None, status: Int = -1) :
            this(type = type, content = content, scope = scope, timestamp = timestamp, status = status)

    override val id: String
        get() = eId

    override val elemTimestamp: Long
        get() = timestamp()

    override val elemContent: String
        get() = content

    override val elemScope: StatementScope
        get() = scope

    override var text: String
        get() = content
        set(value) {
            content = value
        }
}
