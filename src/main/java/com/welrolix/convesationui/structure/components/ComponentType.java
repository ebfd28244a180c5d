/*
 * Source-retained annotation holding the string keys that identify chat UI components: input, chat
 * bar, uploads strip, queue status, live typing and voice conversation.
 */
package com.welrolix.convesationui.structure.components;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface ComponentType {

    String ChatInputCmp = "chatInputCmp";
    String ChatBarCmp = "chatBarCmp";
    String UploadsStripCmp = "uploadsCmp";
    String QueueStatusCmp = "queueBarCmp";
    String LiveTypingCmp = "liveTypingCmp";
    String VoiceConversation = "VoiceConversation";
}
