/*
 * Drives a scroll-down button over a RecyclerView list. On each scroll it compares the last
 * visible item position with the item count: near the end it fades the button out, further up it
 * fades it back in. The view's enabled flag doubles as the record of whether the button is shown,
 * and both the animations and setVisibility read and write it. A click calls the base class's
 * onButtonClicked and then hides the button.
 */
package com.welrolix.convesationui.views

import android.annotation.SuppressLint
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import com.welrolix.convesationui.R
import com.welrolix.convesationui.abstractViewsAndListeners.AutoScrollAdapter
import com.welrolix.convesationui.abstractViewsAndListeners.ScrollableView
import com.welrolix.sdkcore.utils.weakRef
import java.lang.ref.WeakReference

@SuppressLint("ViewConstructor")
class ChatScrollDownView(val view: View, linearLayoutManager: LinearLayoutManager, scrollable: ScrollableView): AutoScrollAdapter(scrollable){

    /**
     * Held weakly, so once the layout manager is gone each lookup yields NO_POSITION and scroll
     * events are ignored.
     */
    private val linearLayoutManager: WeakReference<LinearLayoutManager> = linearLayoutManager.weakRef()

    /**
     * The button starts hidden: transparent, disabled and not clickable.
     */
    init {
        view.setOnClickListener {
            onButtonClicked()
            hideScrollDownButton()
        }
        view.setBackgroundResource(R.drawable.scrolldown_icon)
        setVisibility(View.INVISIBLE)
    }

    private var previousLastVisible: Int = 0

    override fun onScrolled(scrollableView: View, x: Int, y: Int) {

        val lastVisible = linearLayoutManager.get()?.findLastVisibleItemPosition() ?: RecyclerView.NO_POSITION
        if (lastVisible == RecyclerView.NO_POSITION)
            return

        val itemCount: Int = linearLayoutManager.get()?.itemCount ?: 0
        // The button counts as near the end when lastVisible is at least itemCount minus delta.
        // With 50 items and delta 3 the threshold is 47, so position 48 hides an enabled button
        // and position 40 shows a disabled one.
        val collapseThreshold = itemCount - delta

        // Each branch fires only on a state change, so continued scrolling within one zone starts
        // no new animation.
        when {
            view.isEnabled && lastVisible in collapseThreshold..itemCount -> hideScrollDownButton()
            !view.isEnabled && lastVisible < collapseThreshold -> showScrollDownButton()
            else -> return
        }

        previousLastVisible = lastVisible
    }

    private fun hideScrollDownButton() {
        Log.v("scroller", "hideScroll")
        if (view.isEnabled) {
            Log.d("scroller", "hideScroll animate, starting alpha: ${view.alpha}")
            // Disabled before the fade starts so that repeated scroll events during the 200 ms
            // animation do not start it again.
            view.isEnabled = false

            view.animate()
                    .setInterpolator(AccelerateInterpolator())
                    .alpha(0f)
                    .setDuration(200)
                    .withEndAction {
                        setVisibility(View.INVISIBLE)
                    }
        }
    }

    private fun showScrollDownButton() {
        Log.v("scroller", "showScroll")
        if (!view.isEnabled) {
            Log.d("scroller", "showScroll animate, starting alpha: ${view.alpha}")
            // Enabled at once, before the 60 ms delay and 250 ms fade, so the hide branch in
            // onScrolled can interrupt a fade-in that has not finished.
            view.isEnabled = true
            view.animate()
                    .setInterpolator(AccelerateDecelerateInterpolator())
                    .alpha(1F)
                    .setStartDelay(60)
                    .setDuration(250)
                    .withEndAction {
                        setVisibility(View.VISIBLE)
                    }
        }
    }

    /**
     * Changes alpha, enabled and clickable only, never View.visibility. Any state other than
     * VISIBLE, INVISIBLE and GONE included, makes the button transparent and inert.
     */
    override fun setVisibility(state: Int){
        when (state) {
            View.VISIBLE -> {
                view.alpha = 1F
                view.isEnabled = true
                view.isClickable = true
            }
            else -> {
                view.alpha = 0F
                view.isEnabled = false
                view.isClickable = false
            }
        }
    }
}
