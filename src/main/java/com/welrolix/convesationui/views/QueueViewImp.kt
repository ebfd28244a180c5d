/*
 * Shows the user's position in a waiting queue as one line of text inside a horizontal
 * LinearLayout strip. The constructor builds the strip and its TextView. getNotifier hands out a
 * listener that rewrites that text from each "queue_position" notification. The other overrides
 * style the same TextView and strip: drawable, text style, gravity and top placement. queueText is
 * lateinit and is only set when a context is given, so with a null context any member that reads
 * it throws.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.integration.core.InQueueEvent
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.placeDrawable
import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.DispatchContinuation
import com.welrolix.sdkcore.utils.Notifiable
import com.welrolix.sdkcore.utils.Notification

class QueueViewImp(context: Context?): StripView<LinearLayout, Unit>(), QueueCmpAdapter {

    private lateinit var queueText: TextView

    override var positionInChat: Int = PositionInChat.Floating

    init {
        // With a null context nothing is built, and the strip container is left unset.
        context?.let {
            LinearLayout(it).apply {
                layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT)
                // The layout becomes the strip's container, which the addView below and gravity()
                // then use.
                stripContainer = this
            }

            queueText = TextView(it)

            stripContainer.addView(queueText)
        }
    }

    companion object {
        const val TAG = "QueuePosition"
    }

    /**
     * Each call returns a new listener object. It subscribes only to "queue_position", and any
     * other notification name falls through the when and is ignored.
     */
    override fun getNotifier(): Notifiable? = object: Notifiable{
        override fun notifications(): ArrayList<String>
                = arrayListOf("queue_position")

        override fun onNotify(notification: Notification, dispatcher: DispatchContinuation) {
            when(notification.notification){
                "queue_position" -> (notification.data as? InQueueEvent)?.let {
                    Log.i(TAG, "got position update: position=${it.position}, enableCancel=${it.enableCancel}")
                    // The string resource receives positionBranded first and the number as text
                    // second, so position 3 is passed as "3".
                    queueText.text = queueText.context.getString(R.string.queue_position_display,
                        it.positionBranded, it.position.toString())
                }
            }
        }
    }

    override fun setDrawable(drawableConfig: DrawableConfig) {
        with(drawableConfig){
            // Nothing changes unless a drawable is set. The padding is applied only when given,
            // and otherwise the current padding stays.
            drawable?.let {
                compoundDrawablesPadding?.let {
                    queueText.compoundDrawablePadding = it
                }
                drawable?.apply {
                    // Bounds are set to the intrinsic size before placing, and a missing
                    // drawableLocation falls back to 0.
                    setBounds(0, 0, intrinsicWidth, intrinsicHeight)
                }
                queueText.placeDrawable(drawable, drawableLocation?: 0)
            }
        }
    }

    override fun setTextStyle(styleConfig: StyleConfig) {
        queueText.setStyleConfig(styleConfig)
    }

    override fun gravity(gravity: Int) {
        // The container and the text get the same gravity, so the text is aligned inside itself as
        // well as in the strip.
        stripContainer.gravity = gravity
        queueText.gravity = gravity
    }

    override fun locateOnTop() {
        layoutGravity(Gravity.TOP)
    }
}
