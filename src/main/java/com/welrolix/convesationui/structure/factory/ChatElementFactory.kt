/*
 * Builds ChatElement objects from three kinds of input: bot responses, chat statements and stored
 * elements. Statements are matched by their runtime class to an element class, and a
 * StatementResponse goes through a response-type check that picks either a carousel element or an
 * options element. A stored element is rebuilt by decoding its storageKey bytes as JSON and
 * parsing that with a Gson instance set up with ChatElementDeserializer, into the class that
 * typeToChatElementClass picks. If parsing fails or returns no ChatElement, a placeholder marked
 * with status -2 is built instead.
 */
package com.welrolix.convesationui.structure.factory

import android.util.Log
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonSyntaxException
import com.welrolix.convesationui.structure.elements.CarouselChatElement
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.ChatElementDeserializer
import com.welrolix.convesationui.structure.elements.ContentChatElement
import com.welrolix.convesationui.structure.elements.FeedbackElement
import com.welrolix.convesationui.structure.elements.LocalChatElement
import com.welrolix.convesationui.structure.elements.OptionsChatElement
import com.welrolix.convesationui.structure.elements.RemovableSystemElement
import com.welrolix.convesationui.structure.elements.StorableChatElement
import com.welrolix.convesationui.structure.elements.SystemChatElement
import com.welrolix.convesationui.views.chatelement.UploadChatElement
import com.welrolix.convesationui.views.chatelement.UploadChatStatement
import com.welrolix.nanoengine.model.conversation.statement.FeedbackMeta
import com.welrolix.nanoengine.model.conversation.statement.IncomingStatement
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.RemovableSystemStatement
import com.welrolix.sdkcore.model.SystemStatement
import kotlin.jvm.JvmStatic
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest

/**
 * ChatElementFactory is a global factory used for the [ChatElement] creation.
 */
object ChatElementFactory {

    /**
     * Built on first use and reused after that; a hierarchy adapter makes ChatElementDeserializer
     * handle ChatElement and every subclass of it.
     */
    private val chatElementGson : Gson by lazy {
        GsonBuilder().registerTypeHierarchyAdapter(ChatElement::class.java, ChatElementDeserializer<ChatElement>()).create()
    }

    // 3 - carousel element type, 2 - options element type
    fun getRemoteChatElementType(@StatementResponse.Companion.ResponseType responseType: String?) : Int {

        // Only the exact string "carousel" maps to the carousel type; null or any other value,
        // such as "options", falls back to IncomingElement.
        return when (responseType) {

            "carousel" -> ChatElement.CarouselElement

            else -> ChatElement.IncomingElement
        }
    }

    /**
     * Creates a [ChatElement] by a given [StatementResponse]. There are 2 different elements creation options:
     * [OptionsChatElement], [CarouselChatElement]
     * @param statement: the bot response statement
     */

    @JvmStatic
    fun create(statement: StatementResponse) : OptionsChatElement {

        return when (getRemoteChatElementType(statement.responseType)) {

            // The return type is OptionsChatElement, so returning a CarouselChatElement here
            // depends on it being a subtype of OptionsChatElement.
            ChatElement.CarouselElement -> CarouselChatElement(statement)

            else -> OptionsChatElement(statement = statement)
        }
    }

    /**
     * Creates a [ChatElement] by a given [ChatStatement], according to the statement's type.
     * @param statement: the chat statement
     */
    @JvmStatic
    fun create(statement: ChatStatement) : ContentChatElement {

        // A missing scope is only logged; the element is still created.
        if (statement.scope == null) {
            Log.w("ChatElement_Factory", "statement scope is not set and will be defaulted to NanoBotScope")
        }

        // The first matching is-check wins, so a more specific statement class must stay above any
        // broader class it may extend.
        return when {

            statement is UploadChatStatement -> { UploadChatElement(statement) }

            statement is RemovableSystemStatement -> { RemovableSystemElement(statement) }

            statement is SystemStatement -> { SystemChatElement(statement) }

            // Passes the statement to the StatementResponse overload, so this branch returns a
            // carousel element or an options element.
            statement is StatementResponse -> create(statement)

            statement is IncomingStatement -> { ContentChatElement(ChatElement.IncomingElement, statement) }

            else -> {

                // Any statement not matched above, including a plain ChatStatement, becomes a
                // LocalChatElement.
                LocalChatElement(statement = statement)
            }
        }
    }

    @JvmStatic
    fun create(storableElement: StorableChatElement) : ChatElement {

        val bytes = storableElement.storageKey
        // String(bytes) decodes using the platform default charset, which is UTF-8 on Android.
        val jsonString = String(bytes)
        val classType = typeToChatElementClass(storableElement)

        // Builds the fallback: the storable is wrapped in a ContentChatElement with status -2. It
        // then tries to rebuild that wrapper as the target class through a constructor that takes
        // a ContentChatElement, and returns the plain wrapper if the class has no such
        // constructor.
        val createBroken : (StorableChatElement) -> ChatElement = {
            // -2 marks a broken element
            val element = ContentChatElement(storableElement).apply { status = -2 }
            try {
                classType.getConstructor(ContentChatElement::class.java).newInstance(element) as ChatElement
            }
            catch (ex: NoSuchMethodException) {
                Log.e("History", "ChatElement StorableFactory: failed to create broken chat element")
                element
            }
        }

        try {

            // If the parse returns null or an object that is not a ChatElement, the elvis operator
            // sends the storable to createBroken.
            val element = (chatElementGson.fromJson(jsonString, classType) as? ChatElement)?.apply {

                when (this) {
                    is ContentChatElement -> {

                        storableElement.status.apply {
                            // A stored status of -1 leaves the parsed status as it is; any other
                            // value, for example 3, replaces it.
                            if (this != -1) {
                                status = this
                            }
                        }
                        // The stored timestamp always replaces whatever timestamp came from the
                        // JSON.
                        timestamp = storableElement.timestamp
                    }
                    is FeedbackElement -> {

                        timestamp = storableElement.timestamp
                        // A feedback element stored without feedbackMeta gets a new FeedbackMeta
                        // built from its selectedType, along with placeholder text and an
                        // articleId of -1.
                        statementResponse.takeIf { it.feedbackMeta == null }?.apply {

                            text = "@Transient"
                            articleId = -1L
                            feedbackMeta = FeedbackMeta(true, selectedType)
                        }
                    }
                }
            } ?: createBroken(storableElement)

            Log.d("History", "Created ChatElement: id = ${element.eId}, type = ${element.elementType()}, class: ${element.javaClass.simpleName}\n____________________\n")

            return element
        }
        catch (ex: JsonSyntaxException) {
            Log.e("History", "Storable element can't be parsed to chat element")
            // Malformed JSON ends in the same -2 placeholder as a null parse result.
            return createBroken(storableElement)
        }
    }
}

// Maps the stored element type to the matching chat element class
fun typeToChatElementClass(storableElement: StorableChatElement): Class<out Any> = when(storableElement.type) {

    // Type codes not listed here fall back to ContentChatElement, the same class used to wrap
    // broken elements.
    ChatElement.OutgoingElement -> LocalChatElement::class.java
    ChatElement.SystemMessageElement -> SystemChatElement::class.java
    ChatElement.IncomingElement -> OptionsChatElement::class.java
    ChatElement.CarouselElement -> CarouselChatElement::class.java
    ChatElement.FeedbackElement -> FeedbackElement::class.java
    ChatElement.UploadElement -> UploadChatElement::class.java
    else -> ContentChatElement::class.java
}

/**
 * Maps an element class to the statement class it holds. when compares classes with equals, so a
 * subclass that is not listed here maps to ChatStatement.
 */
fun statementType(type: Class<*>): Class<out Any> = when (type) {
    UploadChatElement::class.java -> UploadChatStatement::class.java
    LocalChatElement::class.java -> StatementRequest::class.java

    // Option and carousel elements both hold a StatementResponse, which matches the two branches
    // of create(StatementResponse).
    OptionsChatElement::class.java,
    CarouselChatElement::class.java -> StatementResponse::class.java

    else -> ChatStatement::class.java
}
