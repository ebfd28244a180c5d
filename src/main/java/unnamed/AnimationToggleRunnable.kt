/*
 * Starts or stops the AnimationDrawable currently shown by an ImageView's StateListDrawable,
 * according to the selected flag given at construction.
 */
package unnamed

import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.StateListDrawable
import android.widget.ImageView

internal class AnimationToggleRunnable(private val view: ImageView, private val selected: Boolean) : Runnable {

    override fun run() {
        // Null unless both casts succeed, so other drawable types are left alone.
        val drawable = (view.drawable as? StateListDrawable)?.current as? AnimationDrawable
        drawable?.let {
            if (selected) {
                it.start()
            } else {
                it.stop()
            }
        }
    }
}
