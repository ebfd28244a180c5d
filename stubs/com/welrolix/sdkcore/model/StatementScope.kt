// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.model

/** Which chat a statement belongs to: the bot, or one of the live-agent chats. */
enum class StatementScope {
    NanoBotScope, HandoverScope, BoldScope, AsyncScope, UnknownScope;

    /** True for the scopes of a chat with a live agent. */
    val isLive: Boolean
        get() = this == HandoverScope || this == BoldScope || this == AsyncScope
}
