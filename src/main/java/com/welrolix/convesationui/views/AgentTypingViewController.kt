/*
 * Configures a TextView that shows an agent-typing indicator and shows or hides it. The
 * constructor applies layout params from AgentTypingSettingsProvider, sets the compound drawable
 * and text, then hides the view, so settings changed afterwards have no effect. setVisibility is
 * the single public entry point. On Lollipop and newer, it also starts or stops the drawable when
 * that drawable is an AnimatedVectorDrawable.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.graphics.drawable.AnimatedVectorDrawableCompat
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.welrolix.sdkcore.utils.getPx

class AgentTypingViewController(private val agentTypingView: TextView, private val context: Context, private val agentTypingSettingsProvider: AgentTypingSettingsProvider) {
    /**
     * Null when no drawable resource is configured or loading it failed; animateView then does
     * nothing.
     */
    var drawable: Drawable? = null

    init {
        updateViewLocation()
        initViewCompounds()
        // The view starts hidden; on Lollipop and newer this call also stops the drawable loaded
        // just above.
        setVisibility(View.GONE)
    }

    fun setVisibility(visibility: Int) {
        agentTypingView.visibility  = visibility
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) animateView(visibility)
    }

    private fun initViewCompounds() {

        agentTypingSettingsProvider.compoundDrawable?.let { drawableRes ->
            drawable = if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    AnimatedVectorDrawableCompat.create(context, drawableRes)
                } catch (e: Resources.NotFoundException) {
                    try {
                        context.resources.getDrawable(drawableRes)
                    } catch (e: Exception) { null }
                }
            } else {
                context.resources.getDrawable(drawableRes, context.theme)
            }

            drawable?.let {
                // The drawable goes on the left at its intrinsic size, and the padding is applied
                // only when a drawable exists.
                agentTypingView.setCompoundDrawablesWithIntrinsicBounds(it,null,null,null)
                agentTypingView.compoundDrawablePadding = agentTypingSettingsProvider.drawablePadding
            }
        }

        agentTypingSettingsProvider.compoundText?.let { text -> agentTypingView.text = text }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun animateView(visibility: Int) {

        drawable?.let {
            if(visibility == View.VISIBLE) {
                (it as? AnimatedVectorDrawable)?.apply {
                    start()

                    // Registering a callback needs API 23, so on API 21 and 22 the animation
                    // starts without one.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) registerAnimationCallback(LoopAnimationCallback(this))
                }
            } else
            (it as? AnimatedVectorDrawable)?.apply {
                stop()
                // This removes every callback registered by earlier show calls.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) clearAnimationCallbacks()
            }
        }

    }

    private fun updateViewLocation() {
        // These params replace any existing layout params. Gravity and margins take effect only
        // when the parent is a FrameLayout.
        FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            rightMargin = getPx(agentTypingSettingsProvider.rightMargin)
            bottomMargin = getPx(agentTypingSettingsProvider.bottomMargin)
            leftMargin = getPx(agentTypingSettingsProvider.leftMargin)
            topMargin = getPx(agentTypingSettingsProvider.topMargin)
            gravity = agentTypingSettingsProvider.gravity
            agentTypingView.layoutParams = this
        }
    }
}
