/*
 * The base of every chat element. It wraps one ChatStatement and maps the id, timestamp, content
 * and text straight onto it, next to an integer type code taken from the companion constants. Each
 * constructor sets the type first. It then either installs a given statement or writes content and
 * timestamp into whatever statement the element already holds. The statement is serialized through
 * ChatStatementAdapter.
 */
package com.welrolix.convesationui.structure.elements

import com.google.gson.annotations.JsonAdapter
import com.welrolix.sdkcore.model.ChatStatement
import kotlin.DeprecationLevel
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

abstract class ChatElement {

    /** chatStatement
     * the base statement contained in the chat element.
     * The chatStatement has no actual deserializer. therefore we set here a specific adapter to parse this statement.
     */

    @JsonAdapter(ChatStatementAdapter::class)
    open var chatStatement: ChatStatement = ChatStatement.empty

    @ChatElementType
    var type : Int = UndefinedElement

    /**
     * The type and the timestamp are also read as elementType() and timestamp(), from Java and Kotlin.
     */
    fun elementType(): Int = type

    /**
     * These accessors have no backing field, so assigning a new chatStatement changes the id,
     * timestamp and text seen here as well.
     */
    open var eId: String
        get() = chatStatement.sId
        set(value) {chatStatement.sId = value}

    var timestamp: Long
        get() = chatStatement.timestamp
        set(value) {chatStatement.timestamp = value}

    fun timestamp(): Long = timestamp

    open var content: String
        get() = chatStatement.text
        set(value) {chatStatement.text = value}

    /**
     * content and text both map to the statement's text, so writing one overwrites the other.
     */
    open var text: String
        get() = chatStatement.text
        set(value) {chatStatement.text = value}

    /**
     * A storable element can be removed only while its storage is not ready, and any other element
     * can always be removed.
     */
    open val isRemovable: Boolean
        get() = if(this is StorableChatElement) !isStorageReady else true

    companion object {
        /**
         * These are the values stored in type; 8 is not assigned, and 7 cannot be referenced from
         * Kotlin because of the HIDDEN level.
         */
        const val UndefinedElement = -1
        const val DatestampElement = 0
        const val OutgoingElement = 1
        const val IncomingElement = 2
        const val CarouselElement = 3
        const val SystemMessageElement = 4
        const val FeedbackElement = 5
        const val QuickOptionsElement = 6
        @Deprecated("Not in use", level = DeprecationLevel.HIDDEN)
        const val PersistentOptionsElement = 7
        const val UploadElement = 9

        @Target(
            AnnotationTarget.TYPE, AnnotationTarget.TYPE_PARAMETER,
            AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY,
            AnnotationTarget.FIELD, AnnotationTarget.LOCAL_VARIABLE)
        /**
         * With SOURCE retention the marker serves only source-level checks and is not kept in the
         * compiled classes.
         */
        @Retention(AnnotationRetention.SOURCE)
        annotation class ChatElementType
    }


    constructor (@ChatElementType type: Int) {
        this.type = type
    }

    constructor(@ChatElementType type: Int, statement: ChatStatement): this(type) {
        this.chatStatement = statement
    }

    @Deprecated("Constructor signature changed. Please use other constructor options")
    constructor(@ChatElementType type: Int, timestamp: Long, content: String): this(type) {
        this.content = content
        this.timestamp = timestamp
    }

    constructor(@ChatElementType type: Int, content: String, timestamp: Long):
            this(type) {
        this.content = content
        this.timestamp = timestamp
    }
}
