/*
 * Holds a progress row in the chat list, adding nothing to the base class's empty bind and clear.
 */
package com.welrolix.convesationui.viewholder;

import android.view.View;

import com.welrolix.convesationui.viewholder.base.ChatComponentViewHolder;

public class ProgressViewHolder extends ChatComponentViewHolder {

    public ProgressViewHolder(View itemView) {
        super(itemView);
    }
}
