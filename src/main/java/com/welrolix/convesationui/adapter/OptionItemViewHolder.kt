/*
 * Row holder for a quick option: bind stores the option, shows its text and, for a nonzero channel
 * type, its channel icon, while a tap reports the bound option and its adapter position to the
 * listener.
 */
package com.welrolix.convesationui.adapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.annotation.IdRes
import android.support.annotation.NonNull
import android.view.View
import android.widget.TextView

import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.nanoengine.model.conversation.statement.QuickOption

class OptionItemViewHolder(itemView: View, @IdRes optionActionId: Int) : OptionBaseViewHolder(itemView) {

    val textView: TextView = itemView.findViewById(optionActionId)

    private  var getDrawableFun: ((context: Context, channelId: Int) -> Drawable?)? = null

    private var option: QuickOption? = null

    /**
     * Java callers see listener() and listener(value) instead of getListener and setListener.
     */
    @get:JvmName("listener")
    @set:JvmName("listener")
    var listener: OptionActionListener? = null

    private var optionChannelType = 0

    /**
     * Runs after the primary constructor and its init block, so the click handler is already
     * installed.
     */
    constructor(itemView: View, @IdRes optionActionId: Int, optionChannelType: Int, getDrawable: ((context: Context, channelId: Int) -> Drawable?)? = null) : this(itemView, optionActionId) {
        getDrawableFun = getDrawable
        this.optionChannelType = optionChannelType
    }

    init {
        textView.setOnClickListener {
            // Taps before the first bind report nothing, since option is still null.
            option?.run {
                listener?.onSelected(this, adapterPosition)
            }
        }
    }

    fun bind(@NonNull quickOption: QuickOption, optionChannelType: Int){

        this.option = quickOption

        textView.text = option?.text ?: ""

        if (optionChannelType != 0) {
            applyOptionIcon(getDrawableFun, optionChannelType, quickOption.NRchannel.icon, textView)
        }
    }
}
