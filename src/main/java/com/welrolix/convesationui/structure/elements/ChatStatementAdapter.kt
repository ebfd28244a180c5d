/*
 * Serializes chat statements into a wrapper object that stores the concrete class name next to the
 * instance JSON, and reads them back into that class. Deserialization accepts three shapes: a bare
 * string, the wrapper, or a flat object whose "type" field selects the class. The adapter is
 * registered as a type hierarchy adapter, so passing a subclass to the context re-enters
 * deserialize with that subclass as the requested type, and plain Gson then builds the instance.
 */
package com.welrolix.convesationui.structure.elements

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.nanoengine.model.deserializers.StatementResponseAdapter
import com.welrolix.sdkcore.model.ChatStatement
import java.lang.reflect.Type

class ChatStatementAdapter<T : ChatStatement> : JsonSerializer<T>,
    JsonDeserializer<T> {

    override fun serialize(src: T, typeOfSrc: Type?, context: JsonSerializationContext): JsonElement {
        val retValue = JsonObject()
        val className = src.javaClass.name
        retValue.addProperty("CLASSNAME", className)
        // A separate Gson is used instead of the context, so serializing the instance does not
        // loop back into this adapter.
        val elem = GsonBuilder()
            .registerTypeAdapter(StatementResponse::class.java, StatementResponseAdapter()).create().toJsonTree(src)
        retValue.add("INSTANCE", elem)
        return retValue
    }

    override fun deserialize(
        json: JsonElement,
        typeOfT: Type?,
        context: JsonDeserializationContext
    ): T {

        // A bare JSON string is wrapped through the single-string ChatStatement constructor.
        if (json.isJsonPrimitive && json.asJsonPrimitive.isString) {
            return ChatStatement(json.asString) as T
        }

        val jsonObject = json.asJsonObject
        // Without a stored class name, the "type" field decides; for example {"type":"carousel"}
        // resolves to StatementResponse.
        val className = (jsonObject.get("CLASSNAME") as? JsonPrimitive)?.asString ?: getClassByJson(jsonObject)
        // The requested class, which is the stored subclass when this adapter is re-entered for it
        val baseClass = (typeOfT as? Class<*>)?.takeIf { ChatStatement::class.java.isAssignableFrom(it) } ?: ChatStatement::class.java
        val klass: Class<*> = try {
            // Unknown classes, and classes that are not subtypes of the requested class, fall back
            // to the requested class.
            Class.forName(className, false, ChatStatementAdapter::class.java.classLoader)
                .takeIf { baseClass.isAssignableFrom(it) }
                ?: baseClass

        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
            baseClass

        }

        // Flat objects without the "INSTANCE" wrapper are read as they are.
        val jsonObj = jsonObject.get("INSTANCE") ?: jsonObject

        // Delegating only when the class differs stops endless re-entry: the second pass sees
        // klass equal to typeOfT and takes the plain Gson branch.
        return if (klass != typeOfT) {
            context.deserialize<ChatStatement>(jsonObj, klass)
        } else {
            Gson().fromJson<T>(jsonObj, klass)
        } as T
    }

    // Resolves the statement class from the "type" field when no class name was stored
    private fun getClassByJson(jsonObject: JsonObject): String {
        return when ((jsonObject.get("type") as? JsonPrimitive)?.asString) {
            "normal" -> StatementResponse::class.java.name
            "2" -> StatementResponse::class.java.name
            "3" -> StatementResponse::class.java.name
            "carousel" -> StatementResponse::class.java.name
            else -> ChatStatement::class.java.name
        }
    }
}
