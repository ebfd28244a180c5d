// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.model.conversation.statement;

import com.welrolix.nanoengine.model.NRChannel;
import com.welrolix.nanoengine.model.PhoneChannel;
import com.welrolix.nanoengine.model.coremodel.ChannelsBase;

import java.util.HashMap;
import java.util.Map;

/**
 * An option offered with an answer. [type] says what picking it does ("postback", "url",
 * "welcome", "clickToCall", "feedback_state"), [kind] how it is shown ("other", "inlineChoice",
 * "channel", "feedback"). A postback "article:ID" leads to that article. Declared in Java so that
 * the channel reads as getNRchannel(), nRchannel and NRchannel alike.
 */
public class QuickOption extends ChannelsBase {
    private String type;
    private String kind = "other";
    private String postback;
    private String url;
    private long articleId;
    private String phoneNumber = "";
    private final Map<String, String> data = new HashMap<>();
    public NRChannel NRchannel;

    public QuickOption() {
    }

    /** An option that opens [channel]. */
    public QuickOption(NRChannel channel, String type) {
        this.NRchannel = channel;
        this.type = type;
        this.kind = "channel";
        this.text = channel.getText();
        if (channel instanceof PhoneChannel && ((PhoneChannel) channel).getPhoneNumber() != null) {
            this.phoneNumber = ((PhoneChannel) channel).getPhoneNumber();
        }
        if (channel.getName() != null) data.put("postback", channel.getName());
    }

    public QuickOption(String text, String type, String kind, String postback, long articleId) {
        this.text = text == null ? "" : text;
        this.type = type;
        this.kind = kind;
        this.postback = postback;
        this.articleId = articleId;
        if (postback != null && postback.startsWith("article:")) data.put("postback", "article");
    }

    /** A "url" option opening [url], or a "clickToCall" option calling [phoneNumber]. */
    public static QuickOption link(String text, String type, String url, String phoneNumber) {
        QuickOption option = new QuickOption(text, type, "other", null, 0);
        option.url = url;
        if (phoneNumber != null) option.phoneNumber = phoneNumber;
        return option;
    }

    public String getType() {
        return type;
    }

    public String getKind() {
        return kind;
    }

    public String getPostback() {
        return postback;
    }

    public String getUrl() {
        return url;
    }

    public long getArticleId() {
        return articleId;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /** What the option carries under [key]; "postback" tells what its postback leads to. */
    public String getData(String key) {
        return data.get(key);
    }

    public NRChannel getNRchannel() {
        return NRchannel;
    }

    @Override
    public String toString() {
        return "QuickOption(" + text + ", " + type + ", " + kind + ", " + postback + ")";
    }
}
