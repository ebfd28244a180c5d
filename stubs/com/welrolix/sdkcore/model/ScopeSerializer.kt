// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.model

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/** Gson adapter that writes a [StatementScope] by name and reads it back, UnknownScope when unknown. */
class ScopeSerializer : JsonSerializer<StatementScope>, JsonDeserializer<StatementScope> {

    override fun serialize(src: StatementScope, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement =
        JsonPrimitive(src.name)

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): StatementScope {
        val name = json?.takeIf { it.isJsonPrimitive }?.asString
        return StatementScope.values().firstOrNull { it.name.equals(name, ignoreCase = true) } ?: StatementScope.UnknownScope
    }
}
