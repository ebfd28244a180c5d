/*
 * Builds a chat-bar strip: a FrameLayout that holds an agent TextView and an end-chat TextView
 * placed at the end and vertically centred. Tapping the end-chat view calls onEndChat. The setters
 * style either the two children or the container, and padding and margins pass through toPx first.
 * The gravity and margin setters cast the container's layoutParams to FrameLayout.LayoutParams,
 * the type set in init, so they depend on it staying that type.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.TextView

import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.toPx
import com.welrolix.sdkcore.utils.visibility

class EndChatViewImp (context: Context, val data: Map<String, Any?>?, override var onEndChat: ()->Unit): ChatBarCmpAdapter {

    override var isFloating: Boolean = false
    private val TAG = "EndChatImpLogger"

    private var endChatButton: TextView =
        TextView(context).apply {
            layoutParams = FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
                    gravity = Gravity.END or Gravity.CENTER_VERTICAL
            }
            // onEndChat is read when the click happens, so a later reassignment of the property is
            // honoured.
            setOnClickListener { onEndChat() }
        }

    private var agentView: TextView = TextView(context)

    private var endChatViewContainer: FrameLayout

    /**
     * Property initializers and init run in declaration order, so agentView and endChatButton must
     * stay declared above this block or it would add uninitialized views.
     */
    init {
        endChatViewContainer = FrameLayout(context).apply {
            layoutParams = FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)

            addView(agentView)
            addView(endChatButton)
        }
    }


    /**
     * A null config leaves the button unchanged.
     */
    override fun setEndChatCmpConfig(endChatButtonConfig: UIConfigs?) {
        applyTextConfiguration(endChatButton, endChatButtonConfig)
    }


    override fun setAgentCmpConfig(agentViewConfig: UIConfigs?) {
        applyTextConfiguration(agentView, agentViewConfig)

    }


    override fun setTextStyle(styleConfig: StyleConfig) {
        endChatButton.setStyleConfig(styleConfig)
        agentView.setStyleConfig(styleConfig)
    }

    /**
     * Unlike applyTextConfiguration, the padding is set even when drawable is null. A null
     * drawable removes the agent view's start drawable.
     */
    override fun setDrawable(drawable: Drawable?, compoundDrawablePadding: Int) {
        agentView.compoundDrawablePadding = compoundDrawablePadding
        agentView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
    }

    override fun setBackground(background: Drawable?) {
        endChatViewContainer.background = background
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        endChatViewContainer.setPadding(left.toPx(), top.toPx(), right.toPx(), bottom.toPx())
    }

    /**
     * This sets the container's layout gravity within its parent, not the gravity of its content.
     * It does the same thing as layoutGravity.
     */
    override fun gravity(gravity: Int) {
        (endChatViewContainer.layoutParams as FrameLayout.LayoutParams).gravity = gravity
    }

    override fun setLocation(left: Int, top: Int, right: Int, bottom: Int) {
        (endChatViewContainer.layoutParams as FrameLayout.LayoutParams).apply {
            rightMargin = right.toPx()
            bottomMargin = bottom.toPx()
            leftMargin = left.toPx()
            topMargin = top.toPx()
        }
    }

    override fun getView(): View = endChatViewContainer

    override fun layoutGravity(gravity: Int) {
        (endChatViewContainer.layoutParams as FrameLayout.LayoutParams).gravity = gravity
    }

    /**
     * This replaces the whole gravity with TOP and drops any horizontal part set earlier.
     */
    override fun locateOnTop() = layoutGravity(Gravity.TOP)

    override fun enable(enable: Boolean) = endChatViewContainer.visibility(enable)

    /**
     * Only logs and leaves the views untouched, as pause does.
     */
    override fun clear() {
        Log.i(TAG, "activating clear")
    }

    override fun pause() {
        Log.i(TAG, "activating pause")
    }

    private fun applyTextConfiguration(configuredTextView: TextView, value: UIConfigs?) {
        value?.also { uiConfigs ->

            uiConfigs.drawable?.also { drawable ->
                configuredTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)

                uiConfigs.compoundDrawablesPadding?.also {
                        configuredTextView.compoundDrawablePadding = it
                }
            }

            uiConfigs.textStyle?.also {
                configuredTextView.setStyleConfig(it)
            }

            // Example: with data {"EndChatText": "Leave"} and config text "End", the button shows
            // "Leave" and the agent view shows its own config text. A non-String entry becomes
            // null through as? and the config text is used. No override happens when the config
            // text itself is null.
            uiConfigs.text?.also {configText ->

                // the "EndChatText" entry in data overrides the configured text, on the end chat button only
                val endChatText = data?.get("EndChatText") as? String
                configuredTextView.text = endChatText?.let {
                    if(configuredTextView == endChatButton) endChatText else null
                } ?: configText
            }

            uiConfigs.gravity?.also {
                configuredTextView.gravity = it
            }
        }
    }
}
