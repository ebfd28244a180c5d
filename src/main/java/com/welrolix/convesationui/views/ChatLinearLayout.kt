/*
 * Places each chat component's view in this layout at the slot its position setting asks for,
 * otherwise appending it.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.LinearLayout
import com.welrolix.convesationui.structure.components.ChatComponent
import com.welrolix.convesationui.views.autocomplete.ChatInputViewProvider

class ChatLinearLayout @JvmOverloads constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int=0): LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Nothing is added when getView() returns null; non-PortableCmpAdapter components or a null
     * position reach the else branch.
     */
    fun addCmpView(adapter: ChatComponent<*>){
        adapter.getView()?.also { child ->
            when ((adapter as? PortableCmpAdapter)?.positionInChat) {
                PositionInChat.Top -> super.addView(child, 0)
                PositionInChat.AboveInput -> {
                    // search backwards for the input field, the component goes right above it
                    var idx = childCount - 1
                    // Inserting at the input's index shifts the input down one, so the new view
                    // sits directly above it; with no input found, the view is dropped.
                    while (idx >= 0 && (getChildAt(idx) !is ChatInputViewProvider)) idx--

                    if (idx >= 0) super.addView(child, idx)
                    else Log.e("ChatContainer", "Failed to locate input field")
                }
                // Index childCount is the end, so this appends.
                PositionInChat.Bottom -> super.addView(child, childCount)
                else -> super.addView(child)
            }
        }
    }
}
