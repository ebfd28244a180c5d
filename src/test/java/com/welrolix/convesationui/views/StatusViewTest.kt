/*
 * Checks that StatusView shows the given text with a trailing icon for each message status, using
 * icons from a style resource. It also checks that, measured without limits, the view is at least
 * as large as its text.
 */
package com.welrolix.convesationui.views

import android.view.View
import com.welrolix.convesationui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StatusViewTest {

    @Test
    fun eachMessageStatusShowsItsOwnIconFromTheBubbleStyle() {
        val view = StatusView(RuntimeEnvironment.getApplication())
        view.setStatusIconConfig(R.style.chat_textview_status_icon_style)

        // ok 1, pending -1, broken -2, error -3; the icon sits at the end of the text
        val icons = listOf(1, -1, -2, -3).map { status ->
            view.setStatus(status, "status $status")
            assertEquals("status $status", view.text.toString())
            assertNotNull("no icon for status $status", view.compoundDrawables[2])
            // Drawables loaded from the same resource share a ConstantState, so comparing these
            // tells icons from different resources apart.
            view.compoundDrawables[2]!!.constantState
        }
        assertEquals("each status has its own icon", 4, icons.toSet().size)
    }

    @Test
    fun aWrapContentStatusIsAsLargeAsItsText() {
        val view = StatusView(RuntimeEnvironment.getApplication())
        view.setStatus(1, "12:30")
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        // measureText gives the one-line advance of "12:30", so the width must cover at least the
        // text itself.
        assertTrue("width ${view.measuredWidth}", view.measuredWidth >= view.paint.measureText("12:30"))
        assertTrue("height ${view.measuredHeight}", view.measuredHeight >= view.lineHeight)
    }
}
