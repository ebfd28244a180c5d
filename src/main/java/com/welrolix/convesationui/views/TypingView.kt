/*
 * Wraps one wrap-content TextView that shows text with an optional drawable at its end, hidden
 * until enable(true). From Lollipop on, enabling also starts the stored drawable if it is an
 * AnimatedVectorDrawable, and from Marshmallow on it restarts on every end so it loops; disabling
 * stops it and clears its callbacks. enable acts only on the drawable already stored, so either
 * setDrawable overload must run first for anything to animate. Style, gravity, margins and
 * background go straight to the TextView.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.graphics.drawable.AnimatedVectorDrawableCompat
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.welrolix.convesationui.structure.setStyleConfig
import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.sdkcore.utils.toPx
import com.welrolix.sdkcore.utils.visibility

class TypingView(context: Context) : TypingUIAdapter {

    private var typingView: TextView? = null
    /**
     * Last drawable stored by either setDrawable overload and the one animateView reads.
     */
    var drawable: Drawable? = null
    override var positionInChat: Int = PositionInChat.AboveInput

    init  {
        typingView = TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // Starts hidden; no drawable exists yet, so nothing animates.
        enable(false)
    }

    override fun enable(enable: Boolean) {
        typingView?.let {
            // View.INVISIBLE is passed explicitly as the hidden state instead of the helper's
            // default.
            visibility(it, enable, View.INVISIBLE)
        }
        // Matches animateView's @RequiresApi; below API 21 only visibility changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            animateView(enable)
        }
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun animateView(visible: Boolean) {
        // A drawable that is not an AnimatedVectorDrawable is left untouched in both branches.
        drawable?.also { drawable ->
            if (visible) {
                (drawable as? AnimatedVectorDrawable)?.apply {
                    start()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Restarting on each end makes the animation loop; Animatable2 callbacks
                        // need API 23, so on API 21 and 22 it plays once.
                        registerAnimationCallback(object : Animatable2.AnimationCallback() {
                            override fun onAnimationEnd(drawable: Drawable?) {
                                start()
                            }
                        })
                    }
                }
            } else {
                (drawable as? AnimatedVectorDrawable)?.apply {
                    stop()
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Clears the looping callback so a later end no longer restarts the
                        // stopped drawable.
                        clearAnimationCallbacks()
                    }
                }
            }
        }
    }

    override fun setTextStyle(styleConfig: StyleConfig) {
        typingView?.setStyleConfig(styleConfig)
    }

    override fun setText(text: String) {
        typingView?.text = text
    }

    /**
     * The drawable goes at the end of the text, and the padding is applied only when loading gave
     * a drawable.
     */
    override fun setDrawable(drawableRes: Int, compoundDrawablePadding: Int) {
        typingView?.context?.also { context ->
            val drawable: Drawable? = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                try {
                    // Below API 21 the resource is tried as an animated vector first; if it is not
                    // found, it falls back to a plain drawable, and to null if that throws too.
                    AnimatedVectorDrawableCompat.create(context, drawableRes)
                } catch (e: Resources.NotFoundException) {
                    try {
                        ContextCompat.getDrawable(context, drawableRes)
                    } catch (e: Exception) {
                        null
                    }
                }
            } else {
                // From API 21 the framework loader with the context's theme is used, and a missing
                // resource throws Resources.NotFoundException out of this method.
                context.resources.getDrawable(drawableRes, context.theme)
            }
            drawable?.let {
                typingView?.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
                typingView?.compoundDrawablePadding = compoundDrawablePadding
            }
            // Stored even when null, which clears what enable animates while the TextView keeps
            // its previous compound drawable.
            this.drawable = drawable
        }
    }

    /**
     * The configured drawable goes at the end of the text, like the resource overload's, and is
     * the one enable animates.
     */
    override fun setDrawable(drawableConfig: DrawableConfig) {
        drawableConfig.drawable?.let { drawable ->
            typingView?.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
            // When the config gives no padding, the current padding stays; a null drawable leaves
            // everything as it was.
            drawableConfig.compoundDrawablesPadding?.let { typingView?.compoundDrawablePadding = it }
            this.drawable = drawable
        }
    }

    /**
     * The params set in init are plain ViewGroup.LayoutParams, so this does nothing until the view
     * holds margin-aware params.
     */
    override fun setMargin(left: Int, top: Int, right: Int, bottom: Int) {
        (typingView?.layoutParams as? ViewGroup.MarginLayoutParams)?.apply {
            bottomMargin = toPx(bottom)
            leftMargin = toPx(left)
            rightMargin = toPx(right)
            topMargin = toPx(top)
        }
    }

    /**
     * Places text and drawable inside the TextView, whereas layoutGravity places the TextView
     * within its parent.
     */
    override fun gravity(gravity: Int) {
        typingView?.setGravity(gravity)
    }
    /**
     * FrameLayout params are tried first, then LinearLayout; any other type, including the initial
     * plain params, leaves gravity unchanged.
     */
    override fun layoutGravity(gravity: Int) {
        typingView?.let {
            (it.layoutParams as? FrameLayout.LayoutParams)?.also { layoutParams ->
                layoutParams.gravity = gravity
            } ?: run {
                (it.layoutParams as? LinearLayout.LayoutParams)?.also { layoutParams ->
                    layoutParams.gravity = gravity
                }
            }
        }
    }

    override fun setBackground(background: Drawable?) {
        typingView?.background = background
    }

    /**
     * This class never attaches the TextView, so the caller must add the returned view to a
     * layout.
     */
    override fun getView(): View? = typingView

}
