@file:JvmName("ChatElementFactoryKt")

package com.welrolix.convesationui.structure.factory

import com.welrolix.convesationui.structure.elements.CarouselChatElement
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.ContentChatElement
import com.welrolix.convesationui.structure.elements.FeedbackElement
import com.welrolix.convesationui.structure.elements.LocalChatElement
import com.welrolix.convesationui.structure.elements.OptionsChatElement
import com.welrolix.convesationui.structure.elements.StorableChatElement
import com.welrolix.convesationui.structure.elements.SystemChatElement
import com.welrolix.convesationui.views.chatelement.UploadChatElement
import com.welrolix.convesationui.views.chatelement.UploadChatStatement
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.sdkcore.model.ChatStatement

// Maps the stored element type to the matching chat element class
fun typeToChatElementClass(storableElement: StorableChatElement): Class<out Any> = when(storableElement.type) {

    1 -> LocalChatElement::class.java
    4 -> SystemChatElement::class.java
    2 -> OptionsChatElement::class.java
    3 -> CarouselChatElement::class.java
    5 -> FeedbackElement::class.java
    9 -> UploadChatElement::class.java
    else -> ContentChatElement::class.java
}

/**
 * This matches exact class objects, so a subclass not listed here maps to ChatStatement. Options
 * and carousel elements both map to StatementResponse.
 */
fun statementType(type: Class<*>): Class<out Any> = when (type) {
    UploadChatElement::class.java -> UploadChatStatement::class.java
    LocalChatElement::class.java -> StatementRequest::class.java

    OptionsChatElement::class.java,
    CarouselChatElement::class.java -> StatementResponse::class.java

    else -> ChatStatement::class.java
}
