/*
 * Shows a chat element as a local-message bubble. The two-argument constructor looks up the
 * bubble's content view in the item layout. bind lets the base class bind first, then sets the
 * bubble's text from the element's trimmed content.
 */
package com.welrolix.convesationui.viewholder;

import android.support.annotation.NonNull;
import android.view.View;

import com.welrolix.convesationui.R;
import com.welrolix.convesationui.structure.ElementContentAdapter;
import com.welrolix.convesationui.structure.elements.ChatElement;
import com.welrolix.convesationui.structure.elements.ContentChatElement;
import com.welrolix.convesationui.viewholder.base.BubbleViewHolder;
import com.welrolix.convesationui.viewholder.controllers.UIElementController;

import org.jetbrains.annotations.Nullable;

@Deprecated
public class BubbleLocalViewHolder extends BubbleViewHolder {

    public BubbleLocalViewHolder(View itemView, UIElementController controller) {
        // The view found by id is cast to ElementContentAdapter, so a layout whose view has
        // another type throws ClassCastException here.
        this(itemView,controller, (ElementContentAdapter) itemView.findViewById(R.id.viewholder_local_bubble_message_textview));
    }

    public BubbleLocalViewHolder(View itemView, UIElementController controller, @Nullable ElementContentAdapter bubbleText) {
        super(itemView, controller, bubbleText);
    }

    @Override
    public void bind(@NonNull ChatElement element, int position, int lastUnremovablePosition) {
        super.bind(element, position, lastUnremovablePosition);
        // Every element bound here must be a ContentChatElement, or the cast throws.
        setBubbleText(prepareContent(element), (ContentChatElement) element);
    }

    /**
     * Subclasses can override this to change the shown text; the default strips outer whitespace,
     * so "  hi \n" becomes "hi".
     */
    protected CharSequence prepareContent(@NonNull ChatElement element) {
        return element.getContent().trim();
    }
}
