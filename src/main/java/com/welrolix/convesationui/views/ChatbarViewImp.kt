/*
 * Builds a horizontal chat bar from two text views: an agent label with an avatar drawable, and an
 * end-chat label that runs a callback when tapped. Each configEndCmp or configAgentCmp call is
 * merged into a stored config for its view. Data updates are merged into cmpData. Each view's tag
 * holds the pixel size used for its compound drawable. The container returned by getView carries
 * the background, padding, margins, elevation and visibility.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.support.v4.view.MarginLayoutParamsCompat
import android.support.v4.view.ViewCompat
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.placeDrawable
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.sdkcore.utils.toPx
import com.welrolix.sdkcore.utils.visibility

class ChatbarViewImp(val context: Context) : ChatbarComponent.ChatbarViewProvider {

    companion object {
        const val TAG = "Chatbar"

        /**
         * Both sizes are computed once, through toPx, and put into the views' tags in init.
         */
        private val AvatarSize = 35.toPx()
        private val EndSize = 25.toPx()
    }

    /**
     * Every instance starts as PositionInChat.Floating until the caller assigns another value.
     */
    override var positionInChat: Int = PositionInChat.Floating

    override var cmpElevation: Float?
        get() = ViewCompat.getElevation(chatBarContainer)
        set(value) {
            // A null elevation is written as 0, so reading it back afterwards gives 0 rather than
            // null.
            ViewCompat.setElevation(chatBarContainer, value ?: 0F)
        }

    /**
     * This is the last fallback in updateAgent, used when neither the data nor the agent config
     * supplies a drawable.
     */
    private var avatarPlaceHolder: Drawable? = ContextCompat.getDrawable(context, R.drawable.agent)

    private lateinit var chatBarContainer: LinearLayout

    /**
     * These configs build up state: only the non-null fields of each incoming config overwrite
     * them in onConfigChanged.
     */
    private var agentCmpConfig = ChatbarCmpConfig()
    private var endChatCmpConfig = ChatbarCmpConfig()

    private var cmpData: ChatbarData? = null

    private lateinit var agentCmp: TextView
    private lateinit var endChatCmp: TextView

    init {

        // the view tag holds the drawable size in px, used by updateCmpDrawable
        endChatCmp = AppCompatTextView(context).apply {
            // A zero width with weight makes the bar split its width by weight; this view gets 0.3
            // of it.
            layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                weight = 0.3f
            }
            maxLines = 3
            ellipsize = TextUtils.TruncateAt.END
            tag = EndSize
        }

        agentCmp = AppCompatTextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                weight = 0.7f
                MarginLayoutParamsCompat.setMarginEnd(this, 8)
            }

            maxLines = 3
            ellipsize = TextUtils.TruncateAt.END
            tag = AvatarSize
        }

        chatBarContainer = LinearLayout(context).apply {

            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)

            // With a weightSum of 1, the 0.7 and 0.3 weights divide the width: on a 1000 px bar,
            // roughly 700 px go to the agent and 300 px to end chat, less the agent's end margin.
            weightSum = 1f

            addView(agentCmp)
            addView(endChatCmp)
        }
    }

    override fun configEndCmp(config: ChatbarCmpConfig) {
        onConfigChanged(endChatCmp, endChatCmpConfig, config)
    }

    override fun configAgentCmp(config: ChatbarCmpConfig) {
        onConfigChanged(agentCmp, agentCmpConfig, config)
    }

    /**
     * Copies each non-null field of update into the stored config, then applies it to cmpView, so
     * fields missing from an update keep their earlier values.
     */
    private fun onConfigChanged(cmpView: TextView, config: ChatbarCmpConfig, update: ChatbarCmpConfig){

        update.textStyle?.let {
            config.textStyle = it
            cmpView.setStyleConfig(it)
        }

        // The gravity aligns the text inside the view and also positions the view within the bar.
        update.gravity?.let {
            config.gravity = it
            cmpView.gravity = it
            (cmpView.layoutParams as? LinearLayout.LayoutParams)?.gravity = it
        }

        val updateDrawableConfig = update.drawableConfig
        val storedDrawableConfig = config.drawableConfig

        updateDrawableConfig.compoundDrawablesPadding?.let { padding ->
            storedDrawableConfig.compoundDrawablesPadding = padding

            cmpView.compoundDrawablePadding = padding
        }

        // Null fields still count as a change here. If the update has no drawable but the stored
        // config has one, the branch runs and the stored drawable is placed again.
        if (updateDrawableConfig.drawable != storedDrawableConfig.drawable || updateDrawableConfig.drawableLocation != storedDrawableConfig.drawableLocation){

            updateDrawableConfig.drawable?.let {
                storedDrawableConfig.drawable = it
            }
            updateDrawableConfig.drawableLocation?.let {
                storedDrawableConfig.drawableLocation = it
            }
            // Nothing is drawn until both a location and a drawable have been stored, possibly
            // across separate calls.
            storedDrawableConfig.drawableLocation?.let { location: Int ->
               storedDrawableConfig.drawable?.let { drawable: Drawable ->
                   updateCmpDrawable(cmpView, drawable, location = location)
               }
            }
        }
    }

    override fun updateData(chatBarData: ChatbarData) {

        // The merged cmpData is kept. The view is refreshed from the fields present in chatBarData,
        // and the avatar from the merged data, so an update without one keeps the avatar shown.
        // An update naming an agent with another image drops the avatar kept for the agent before.
        if (chatBarData.agentText != null && chatBarData.agentImageUrl != cmpData?.agentImageUrl) cmpData?.agentDrawable = null
        // From the second update on, the new data is merged into the first ChatbarData object kept
        // here.
        if (cmpData != null) cmpData!!.merge(chatBarData)
        else cmpData = chatBarData

        updateAgent(chatBarData.agentText, cmpData?.agentDrawable)

        chatBarData.endChatText?.let { text ->
            endChatCmp.text = text
        }

        // The listener is replaced only when onEndChat is present, so updates without it keep the
        // earlier callback.
        chatBarData.onEndChat?.let { onEndChat ->
            endChatCmp.setOnClickListener(object : View.OnClickListener {
                override fun onClick(clickedView: View) {
                    // The view stays enabled: onEndChat asks first, and a cancelled ask leaves the
                    // chat running, to be ended later.
                    onEndChat.invoke()
                }
            })
        }
    }

    /**
     * The avatar is chosen in order: the passed drawable, then the agent config's drawable, then
     * avatarPlaceHolder. Its location falls back to 0 when none is configured.
     */
    private fun updateAgent(text: String? = null, avatar: Drawable? = null) {
        text?.let {
            agentCmp.text = it
        }

        (avatar ?: agentCmpConfig.drawableConfig.drawable ?: avatarPlaceHolder)?.let {
            updateCmpDrawable(agentCmp, it, location =  agentCmpConfig.drawableConfig.drawableLocation ?: 0)
        }
    }

    /**
     * When the view's tag is an Int, it gives both width and height, so the drawable is squared.
     * Otherwise the drawable's intrinsic size is used.
     */
    private fun updateCmpDrawable(cmpView: TextView, drawable: Drawable, drWidth : Int = (cmpView.tag as? Int) ?: drawable.intrinsicWidth, drHeight : Int = (cmpView.tag as? Int) ?: drawable.intrinsicHeight, location: Int = 0 ){
        drawable.setBounds(0,0,drWidth,drHeight)
        cmpView.placeDrawable(drawable, location)
    }

    override fun getView(): View = chatBarContainer

    /**
     * The container starts with LinearLayout.LayoutParams, so this cast succeeds only after those
     * params have been replaced by FrameLayout ones; until then the call does nothing.
     */
    override fun layoutGravity(gravity: Int) {
        (chatBarContainer.layoutParams as? FrameLayout.LayoutParams)?.gravity  = gravity
    }

    override fun enable(enable: Boolean) {
        if (!enable) {
            // Disabling clears the text and avatar; a later updateData sets the text again and the
            // avatar from the merged data.
            agentCmp.setCompoundDrawables(null, null, null, null)
            agentCmp.text = ""
            endChatCmp.text = ""
        }

        // Visibility is applied for both values, so enable(true) shows the bar again.
        chatBarContainer.visibility(enable)
    }

    /**
     * The end-chat tap does nothing until a later updateData carries a new onEndChat.
     */
    override fun clear() {
        endChatCmp.setOnClickListener(null)
    }

    override fun pause() {
        Log.i(TAG, "activating pause")
    }

    override fun setBackground(background: Drawable?) {
        chatBarContainer.background = background
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        // The arguments are passed through toPx before use.
        chatBarContainer.setPadding(left.toPx(), top.toPx(), right.toPx(), bottom.toPx())
    }

    override fun gravity(gravity: Int) {
        chatBarContainer.gravity = gravity
    }

    /**
     * Like layoutGravity, this only takes effect once the container holds
     * FrameLayout.LayoutParams.
     */
    override fun setMargin(left: Int, top: Int, right: Int, bottom: Int) {
        (chatBarContainer.layoutParams as? FrameLayout.LayoutParams)?.apply {
            rightMargin = right.toPx()
            bottomMargin = bottom.toPx()
            leftMargin = left.toPx()
            topMargin = top.toPx()
        }
    }
}
