// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.model

/** A message the chat shows from itself, not from a participant. */
open class SystemStatement @JvmOverloads constructor(text: String? = "", scope: StatementScope = StatementScope.UnknownScope) :
    ChatStatement(text ?: "", scope = scope)
