/*
 * Chatbar adapter whose elevation reads null and ignores writes, and whose config hooks do nothing
 * unless overridden.
 */
package com.welrolix.convesationui.views

interface ChatbarCmpAdapter: PortableCmpAdapter<ChatbarData> {

    var cmpElevation: Float?
        get() = null
        set(value) {}

    fun configEndCmp(config: ChatbarCmpConfig) { }

    fun configAgentCmp(config: ChatbarCmpConfig) { }

    open class Defaults : ChatbarCmpAdapter
}
