/*
 * Robolectric tests that build each bubble view in code or through a LayoutInflater, measure and
 * lay it out with explicit MeasureSpecs, then read its children by resource id. Carousel images
 * come from a DataManager handler that the test registers and removes in finally.
 * ShadowLooper.idleMainLooper runs posted image deliveries before the checks that depend on them.
 */
package com.welrolix.convesationui.views

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.InsetDrawable
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.View.MeasureSpec
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.welrolix.convesationui.R
import com.welrolix.convesationui.views.carousel.CarouselItemsView
import com.welrolix.convesationui.views.chatelement.ChatElementView
import com.welrolix.nanoengine.model.conversation.MultiAnswerItem
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.sdkcore.utils.ViewHolder
import com.welrolix.sdkcore.utils.data.DataManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

/** The bubble's text, feedback, carousel and element views, as a layout or a host uses them. */
@RunWith(RobolectricTestRunner::class)
class BubbleViewsTest {

    private val context get() = RuntimeEnvironment.getApplication()

    private fun exactly(size: Int) = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)

    @Test
    @Config(qualifiers = "xhdpi")
    fun chatTextKeepsItsTextSizeAndStacksTheStatusWhenThePaddingsLeaveNoRoomBesideTheText() {
        // a layout that sets only the text colour keeps a readable text size
        val styled = ChatTextView(context, Robolectric.buildAttributeSet().addAttribute(android.R.attr.textColor, "#ff0000").build())
        val styledText = styled.findViewById<TextView>(R.id.chat_text)
        // "#ff0000" has no alpha byte, so it parses as opaque red, which equals Color.RED.
        assertEquals(Color.RED, styledText.currentTextColor)
        // Only a positive size is required: setting textColor alone must not leave the text size
        // at zero.
        assertTrue("text size ${styledText.textSize}", styledText.textSize > 0)

        // the last line fits the free width, but not beside the status once the paddings count
        val view = ChatTextView(context).apply { textBackground = InsetDrawable(ColorDrawable(Color.WHITE), 40); text = "Hello there" }
        view.setStatus(1, "12:30")
        val text = view.findViewById<TextView>(R.id.chat_text)
        val status = view.findViewById<StatusView>(R.id.timestamp_status)
        // This unconstrained pass makes text.measuredWidth the text's natural one-line width. The
        // text background is an InsetDrawable of 40, which reports 40 px of padding on each side.
        view.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED)
        // Caps the view at the natural width plus 161 px. For example, text measuring 200 px gives
        // an AT_MOST of 361, which is room for the single line only.
        val width = text.measuredWidth + 160 + 1
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED)
        // layout() is needed before top and bottom can be read, because measuring alone leaves
        // them at zero.
        view.layout(0, 0, view.measuredWidth, view.measuredHeight)
        assertEquals(1, text.lineCount)
        // A status that starts at or below the text's bottom was put on its own row, not beside
        // the last line.
        assertTrue("status at ${status.top}, text ends at ${text.bottom}", status.top >= text.bottom)
    }

    @Test
    fun feedbackViewsInflateFromXmlWithTheirTextSize() {
        val inflater = LayoutInflater.from(context)
        // At Robolectric's default mdpi density and font scale 1, 20sp is 20 px, which is the unit
        // textSize reports.
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.textSize, "20sp").build()
        // With a null prefix, createView loads the class by its full name and calls its (Context,
        // AttributeSet) constructor, as XML inflation does, so the attributes reach the view.
        val textual = inflater.createView(context, FeedbackTextualView::class.java.name, null, attrs)
        assertEquals(20f, textual.findViewById<TextView>(R.id.fb_yes).textSize)
        assertNotNull(inflater.createView(context, FeedbackIconicView::class.java.name, null, attrs))
    }

    @Test
    fun carouselItemsTakeTheOptionsLayoutOverrideAndARecycledItemNotTheOldImage() {
        // Image urls starting with testimg: are expected to resolve through this handler to a 7×7
        // bitmap. An intrinsic width of 7 therefore marks an image that came from it.
        DataManager.registerHandler("testimg") { Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888) }
        try {
            val items = CarouselItemsView(context)
            items.overrideOptionsLayoutResource(R.layout.marquee_text)
            fun imageWidth(item: View) = item.findViewById<ImageView>(R.id.c_item_thumb).drawable?.intrinsicWidth
            // Binds a single item at position 0, then measures and lays out, so child 0 is its
            // item view. Each call rebinds that same position.
            fun show(item: MultiAnswerItem): View {
                items.setData(listOf(item), 0)
                items.measure(exactly(1000), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.AT_MOST))
                items.layout(0, 0, 1000, items.measuredHeight)
                return items.getChildAt(0)
            }
            val withImage = show(MultiAnswerItem("Basic", "Free", "testimg:basic", listOf(QuickOption())))
            val option = withImage.findViewById<LinearLayout>(R.id.c_item_options_container).getChildAt(0) as TextView
            assertEquals(TextUtils.TruncateAt.MARQUEE, option.ellipsize)

            // rebound to an item without an image before the first image arrives
            val noImage = show(MultiAnswerItem("Plus", "4.99", null, listOf(QuickOption())))
            // Lets any image delivery still posted for the first item run now, after the rebind,
            // so the next check sees whether it landed on the wrong item.
            ShadowLooper.idleMainLooper()
            assertNotEquals("the first item's image", 7, imageWidth(noImage))

            show(MultiAnswerItem("Pro", "9.99", "testimg:pro", listOf(QuickOption())))
            ShadowLooper.idleMainLooper()
            assertEquals(7, imageWidth(items.getChildAt(0)))
        } finally {
            // Unregistered in finally so that a failed assertion does not leave the handler in
            // place for later tests.
            DataManager.unregisterHandler("testimg")
        }
    }

    @Test
    fun aChatElementShowsItsOptionsAlignsToTheEndAndARebuildReplacesItsComponent() {
        fun holderOf(view: View) = object : ViewHolder {
            override fun update(data: Any?): Any? = null
            override fun getView(): View = view
        }
        val options = TextView(context)
        val incoming = ChatElementView.IncomingBuilder().optionsView(holderOf(options)).build<ChatElementView>(context)
        assertEquals(incoming, options.parent)

        val element = ChatElementView(context)
        // Builds twice with the same bubble id. A childCount of 1 afterwards shows that the second
        // build replaced the first component instead of adding beside it.
        repeat(2) {
            val bubble = TextView(context).apply {
                // Constrained to both parent edges, the 100 px bubble would be centred (left 200
                // in a 500 px parent) until the alignment moves it.
                layoutParams = ConstraintLayout.LayoutParams(100, 100).apply {
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                }
            }
            element.newBuilder().addHolder(holderOf(bubble), null, R.id.chat_element_bubble_view).build<ChatElementView>(context)
        }
        assertEquals(1, element.childCount)
        element.setComponentAlignment(Gravity.END)
        element.measure(exactly(500), exactly(500))
        element.layout(0, 0, 500, 500)
        // A right edge of 500 with width 100 puts the bubble at 400 to 500, flush with the end.
        assertEquals(500, element.getChildAt(0).right)
    }
}
