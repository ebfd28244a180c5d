/*
 * Wraps a bot response's feedback prompt with positive and negative values and the chosen feedback
 * type, which starts as the response's feedback type. Id, scope, article id and feedback metadata
 * are read from the response, and the element is storage-ready only once a type is selected.
 */
package com.welrolix.convesationui.structure.elements

import com.google.gson.Gson
import com.google.gson.annotations.JsonAdapter
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.StatementScope

class FeedbackElement(@JsonAdapter(ChatStatementAdapter::class)
                      val statementResponse:
                      StatementResponse, var positiveValue: String, var negativeValue: String, var selectedType: String? = statementResponse.feedbackMeta?.feedbackType) : ChatElement(ChatElement.FeedbackElement, ChatStatement("", scope = StatementScope.NanoBotScope)), StorableChatElement {

    constructor() : this(StatementResponse(scope = StatementScope.NanoBotScope), "", "") {
    }

    var displayType: Int = 1

    override val id: String
        get() = eId

    val articleId get() = statementResponse.articleId
    override val scope: StatementScope
        get() = statementResponse.scope
    val feedbackMeta get() = statementResponse.feedbackMeta

    /**
     * The key is the whole element serialized by Gson, so changing selectedType or any other
     * serialized field changes the key.
     */
    override val storageKey: ByteArray
        get() = Gson().toJson(this).toByteArray(Charsets.UTF_8)

    override val isStorageReady: Boolean
        get() = selectedType != null

    override var text: String
        get() {
            return (selectedType ?: "") + " feedback"
        }
        set(value) {}
}
