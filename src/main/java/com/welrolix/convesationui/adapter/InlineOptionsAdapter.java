/*
 * Lists quick options as buttons inflated from the persistent option layout and reports each tap
 * to the controller, together with the owning element, under the "inlineChoice" kind. Binding and
 * item count come from PersistentOptionsAdapter, which shows one option per position and reports
 * zero items when the list is null.
 */
package com.welrolix.convesationui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrolix.convesationui.R;
import com.welrolix.convesationui.views.OptionActionListener;
import com.welrolix.convesationui.viewholder.controllers.ChatElementController;
import com.welrolix.convesationui.structure.elements.OptionsChatElement;
import com.welrolix.nanoengine.model.conversation.statement.QuickOption;

import java.util.List;

/**
 * Inline variant whose selection report carries the "inlineChoice" kind instead of "other".
 */
public class InlineOptionsAdapter extends PersistentOptionsAdapter {

    public InlineOptionsAdapter(List<QuickOption> persistentOptions, OptionsChatElement optionsElement, boolean disableOnSelection,
                         ChatElementController controller) {
        // The options element becomes the parent's owning element, so it is the element every
        // selection report from this adapter carries.
        super(persistentOptions, optionsElement, controller);
    }

    @Override
    public OptionItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int itemViewType) {
        Context context = viewGroup.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        // The parent is passed only for layout parameters; RecyclerView attaches the item view
        // itself and throws if the view already has a parent.
        boolean shouldAttach = false;

        View convertView = inflater.inflate(R.layout.viewholder_persistent_option,
                viewGroup, shouldAttach);

        OptionItemViewHolder holder = new OptionItemViewHolder(convertView, R.id.persistent_option_button);
        // The listener reads the controller and chatElement fields at tap time rather than when
        // the holder is made, and ignores the position argument.
        holder.listener(new OptionActionListener() {
            @Override
            public void onSelected(QuickOption option, int position) {
                controller.onQuickOptionSelected(option, chatElement, "inlineChoice");
            }
        });
        return holder;
    }
}
