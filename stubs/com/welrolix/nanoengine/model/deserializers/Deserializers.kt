// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.model.deserializers

import com.google.gson.Gson
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.welrolix.nanoengine.model.conversation.FeedbackRequest
import com.welrolix.nanoengine.model.conversation.statement.ArticleRequest
import com.welrolix.nanoengine.model.conversation.statement.PostbackRequest
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import java.lang.reflect.Type

private const val RequestClass = "requestClass"

/**
 * Writes a stored answer, naming the class of the request it answers so that
 * [StatementRequestDeserializer] restores the same kind of request.
 */
class StatementResponseAdapter : JsonSerializer<StatementResponse> {
    override fun serialize(src: StatementResponse, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        val json = Gson().toJsonTree(src).asJsonObject
        src.statementRequest?.let { request ->
            json.getAsJsonObject("statementRequest")?.addProperty(RequestClass, request.javaClass.name)
        }
        return json
    }
}

/**
 * Reads a stored request as the kind it was: by the class its answer named, else by its fields
 * (a postback, a rating, an article id), else as a plain question.
 */
class StatementRequestDeserializer : JsonDeserializer<StatementRequest> {
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): StatementRequest {
        val obj = json as? JsonObject ?: return StatementRequest(json.asString)
        val named = obj.get(RequestClass)?.asString?.let { name ->
            try {
                Class.forName(name).takeIf { StatementRequest::class.java.isAssignableFrom(it) }
            } catch (e: ClassNotFoundException) {
                null
            }
        }
        val klass = named ?: when {
            obj.has("postback") || obj.has("postbackArticleId") -> PostbackRequest::class.java
            obj.has("statementResponse") -> FeedbackRequest::class.java
            obj.has("articleId") -> ArticleRequest::class.java
            else -> StatementRequest::class.java
        }
        return Gson().fromJson(obj, klass) as StatementRequest
    }
}
