/*
 * Registered on the same drawable it restarts, it calls start from onAnimationEnd. Animatable2 and
 * its callbacks need API 23.
 */
package com.welrolix.convesationui.views

import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable

/**
 * Restarts the drawable every time it ends, looping it until its callbacks are cleared.
 */
class LoopAnimationCallback(private val animated: AnimatedVectorDrawable) :  Animatable2.AnimationCallback() {
    override fun onAnimationEnd(drawable: Drawable?) {
        animated.start()
    }
}
