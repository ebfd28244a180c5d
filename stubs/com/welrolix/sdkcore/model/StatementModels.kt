// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.model

/** Helpers on statements and scopes. */
object StatementModels {
    @JvmStatic
    fun setScope(statement: ChatStatement, scope: StatementScope): ChatStatement = statement.apply { setScope(scope) }

    @JvmStatic
    fun isLive(scope: StatementScope): Boolean = scope.isLive
}
