// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.model;

import com.welrolix.nanoengine.model.coremodel.ChannelsBase;

/**
 * A way to reach the company from an answer. Channel type 1 is a ticket form (or, with a
 * linkUrl, a link), 3 a live chat, 5 a phone number.
 */
public class NRChannel extends ChannelsBase {
    private int channelType;
    private String name;
    private String buttonText;
    private String icon;
    private String linkUrl;

    public NRChannel() {
    }

    public NRChannel(int channelType, String name, String text, String buttonText, String icon, String linkUrl) {
        this.channelType = channelType;
        this.name = name;
        this.text = text == null ? "" : text;
        this.buttonText = buttonText;
        this.icon = icon;
        this.linkUrl = linkUrl;
    }

    public int getChannelType() {
        return channelType;
    }

    /** The channel's name, reported as the api name of its use. */
    public String getName() {
        return name;
    }

    public String getButtonText() {
        return buttonText != null ? buttonText : text;
    }

    /** The URL of the channel's icon, if it has one. */
    public String getIcon() {
        return icon;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + channelType + ", " + name + ")";
    }
}
