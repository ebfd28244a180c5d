/*
 * A Gson deserializer for chat elements that reads two stored layouts: one with the statement
 * nested under "chatStatement", and one with the statement fields spread over the element itself.
 * It first parses the whole element with its own Gson. For flat JSON, or for a nested statement
 * without a CLASSNAME key, it then parses the statement again as the concrete statement class and
 * fixes up its id and scope. If the first parse hits a syntax error, it retries once with the
 * object wrapped as the chatStatement.
 */
package com.welrolix.convesationui.structure.elements

import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSyntaxException
import com.welrolix.convesationui.structure.factory.statementType
import com.welrolix.nanoengine.model.conversation.statement.getArticleId
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.nanoengine.model.deserializers.StatementRequestDeserializer
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.ScopeSerializer
import com.welrolix.sdkcore.model.StatementScope
import java.lang.reflect.Type

class ChatElementDeserializer<T: ChatElement> : JsonDeserializer<T> {

    companion object {
        const val StorableIdProperty = "storableId"
    }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): T {

        // jsonObj may be replaced by the nested statement object below, but the element itself is
        // always parsed from the original json.
        var jsonObj: JsonObject? = json?.asJsonObject
        var scopeElem: JsonElement? = null

        val gson = GsonBuilder()
            .registerTypeAdapter(ChatStatement::class.java, ChatStatementAdapter<ChatStatement>())
            .registerTypeAdapter(StatementRequest::class.java, StatementRequestDeserializer())
            .registerTypeAdapter(StatementScope::class.java, ScopeSerializer())
            .create()

        val chatStatementObj: JsonObject? = jsonObj?.get("chatStatement")?.takeIf { it.isJsonObject }?.asJsonObject

        // new scheme: the statement is nested under "chatStatement" while the scope stays on the element
        if (chatStatementObj != null && !chatStatementObj.has("CLASSNAME")) {
            scopeElem = jsonObj?.get("scope")
            jsonObj = chatStatementObj
        }

        return try {
            gson.fromJson<T>(json, typeOfT).apply {
                // The rebuild runs for a flat element or for a nested statement without CLASSNAME;
                // a nested statement that has CLASSNAME keeps what ChatStatementAdapter already
                // produced.
                if (chatStatementObj == null || chatStatementObj == jsonObj) {
                    Log.v("ChatElementDeserializer", ">> Deserializing an old scheme item")
                    val statementType = (typeOfT as? Class<*>)?.let { statementType(it) }

                    if (statementType == StatementResponse::class.java) {
                        // A flat "postback" string is copied into a nested statementRequest object
                        // together with its article id, editing the input JSON tree in place
                        // before the statement is parsed from it.
                        if (jsonObj?.has("postback") == true) {
                            val postback = jsonObj[("postback")]?.asString ?: ""

                            if (postback.isNotEmpty()) {
                                jsonObj.add("statementRequest", JsonObject().apply {
                                    addProperty("postback", postback)
                                    addProperty("postbackArticleId", getArticleId(postback))
                                })
                            }
                        }
                    }

                    val statement = gson.fromJson(jsonObj, statementType) as ChatStatement
                    // A statement without its own sId takes the id that was parsed onto the
                    // element.
                    if (statement.sId == null) statement.sId = chatStatement.sId

                    val scope = statement.scope ?: chatStatement.scope
                    // The scope falls back step by step: first the statement's own scope, then the
                    // element's scope, but only if that is not UnknownScope. Next comes the
                    // "scope" field saved beside a nested statement, and finally UnknownScope. For
                    // example, null and Unknown with a saved scope field yields that saved scope.
                    statement.setScope(
                        scope?.takeIf { it != StatementScope.UnknownScope }
                            ?: scopeElem?.let { gson.fromJson(it, StatementScope::class.java) }
                            ?: StatementScope.UnknownScope
                    )

                    chatStatement = statement
                } else {
                    Log.v("ChatElementDeserializer", ">> Deserializing new scheme item")
                }
            }
        } catch (jex: JsonSyntaxException) {
            try {
                // The retry is skipped when the object already has a chatStatement key, and the
                // original syntax error is rethrown instead.
                if (jsonObj == null || jsonObj.has("chatStatement")) throw jex
                // Here jsonObj is either the whole element or, in the nested case, the statement
                // object itself, and it is embedded as text into the wrapper.
                gson.fromJson<T>("{chatStatement: $jsonObj}", typeOfT)
            } catch (ex: Exception) {
                // Whether the retry fails or the original error is rethrown, the raw JSON is
                // logged and the exception propagates to Gson's caller.
                Log.e("ChatElementDeserializer", "deserialize: Something went wrong while deserializing $json")
                ex.printStackTrace()
                throw ex
            }
        } as T
    }
}
