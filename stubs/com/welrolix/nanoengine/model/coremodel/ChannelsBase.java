// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.model.coremodel;

/** What options and channels share: the text they show. */
public abstract class ChannelsBase {
    protected String text = "";

    public String getText() {
        return text;
    }
}
