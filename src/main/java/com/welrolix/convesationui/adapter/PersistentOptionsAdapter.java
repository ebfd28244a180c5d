package com.welrolix.convesationui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrolix.convesationui.R;
import com.welrolix.convesationui.views.OptionActionListener;
import com.welrolix.convesationui.viewholder.controllers.ChatElementController;
import com.welrolix.convesationui.structure.elements.ContentChatElement;
import com.welrolix.nanoengine.model.conversation.statement.QuickOption;

import java.util.List;

/**
 * Lists quick options as buttons and reports a selection to the controller with the owning
 * element.
 */
public class PersistentOptionsAdapter extends RecyclerView.Adapter<OptionItemViewHolder> {

    protected List<QuickOption> persistentOptions;
    protected ContentChatElement chatElement;
    protected ChatElementController controller;

     public PersistentOptionsAdapter(List<QuickOption> persistentOptions, ContentChatElement chatElement,
                                     ChatElementController controller) {
        this.persistentOptions = persistentOptions;
        this.chatElement = chatElement;
        this.controller = controller;
    }

     @Override
    public OptionItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        boolean shouldAttach = false;

        // attachToRoot is false because RecyclerView adds holder views itself. The parent only
        // supplies the layout params.
        View convertView = inflater.inflate(R.layout.viewholder_persistent_option,
                parent, shouldAttach);

        OptionItemViewHolder holder = new OptionItemViewHolder(convertView, R.id.persistent_option_button);
        holder.listener(new OptionActionListener() {
            @Override
            public void onSelected(QuickOption option, int position) {
                // Selections from this adapter are sent with the "other" kind.
                controller.onQuickOptionSelected(option, chatElement, "other");
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(OptionItemViewHolder holder, int position) {

        // The holder shows the option's text and keeps the option so that its listener reports
        // the option currently shown at this position; kind 0 draws no icon.
        holder.bind(persistentOptions.get(position), 0);
     }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called against it.
        return persistentOptions != null ? persistentOptions.size() : 0;
    }
}
