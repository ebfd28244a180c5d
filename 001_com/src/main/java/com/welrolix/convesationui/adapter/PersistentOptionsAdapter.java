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
 * element's article id.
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

        return new OptionItemViewHolder(convertView, R.id.persistent_option_button, new OptionActionListener() {
            @Override
            public void onSelected(QuickOption option, int position) {
                // Selections from this adapter are sent with empty content and the "other" source.
                controller.onQuickOptionSelected(option, "", String.valueOf(chatElement.getArticleId()), "other");
            }
        });
    }

    @Override
    public void onBindViewHolder(OptionItemViewHolder holder, int position) {

        holder.textView.setText(persistentOptions.get(position).getText());
        // The holder keeps the bound option so that its listener reports the option currently
        // shown at this position.
        holder.option = persistentOptions.get(position);
     }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called against it.
        return persistentOptions != null ? persistentOptions.size() : 0;
    }
}
