// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.model;

/** The live-chat channel (type 3): escalation to a live agent of [chatProvider]. */
public class ChatChannel extends NRChannel {
    private String chatProvider;

    public ChatChannel() {
    }

    public ChatChannel(String name, String text, String buttonText, String icon, String chatProvider) {
        super(3, name, text, buttonText, icon, null);
        this.chatProvider = chatProvider;
    }

    public String getChatProvider() {
        return chatProvider;
    }
}
