/*
 * Maps a statement scope to the matching deprecated agent type; any scope not listed becomes
 * AgentType.None.
 */
package com.welrolix.convesationui.structure.elements

import com.welrolix.nanoengine.model.AgentType
import com.welrolix.sdkcore.model.StatementScope

@Deprecated("AgentType was deprecated and is not in use.",
        replaceWith  = ReplaceWith(expression = "StatementScope", imports = ["com.welrolix.sdkcore.model.StatementScope"])
)
fun StatementScope.agentType() = when(this) {

    StatementScope.NanoBotScope -> AgentType.Bot
    StatementScope.HandoverScope -> AgentType.Live
    StatementScope.BoldScope -> AgentType.Bold
    else -> AgentType.None
}
