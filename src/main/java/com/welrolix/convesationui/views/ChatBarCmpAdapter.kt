package com.welrolix.convesationui.views

/**
 * A chat bar of the agent's name beside an "end chat" button; onEndChat runs when the button is
 * pressed.
 */
interface ChatBarCmpAdapter : FloatingTextCmpAdapter<Unit> {

    var onEndChat: () -> Unit

    fun setEndChatCmpConfig(endChatButtonConfig: UIConfigs?)

    fun setAgentCmpConfig(agentViewConfig: UIConfigs?)

    fun setLocation(left: Int, top: Int, right: Int, bottom: Int)
}
