/*
 * Two Robolectric tests of quick options. The first binds two options in a horizontal RecyclerView
 * and taps the second. It checks that the tap sends exactly one IncomingElementEvent to the
 * adapter's EventListener and tells each added OptionActionListener the option's text and
 * position. The second rebinds one holder before its first icon has loaded. It checks that the
 * late icon does not replace the drawable set for the second option.
 */
package com.welrolix.convesationui.adapter

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.integration.core.IncomingElementEvent
import com.welrolix.convesationui.structure.providers.QuickOptionUIProvider
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.nanoengine.model.NRChannel
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.EventListener
import com.welrolix.sdkcore.utils.data.DataManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class QuickOptionsAdapterTest {

    @Test
    fun aBoundOptionShowsItsTextAndATapReportsThatOption() {
        // The options sit at positions 0 and 1, and only the second, "Prices", is checked.
        val options = listOf(QuickOption("Opening hours", "quick", "other", "hours", 1),
                QuickOption("Prices", "quick", "other", "prices", 2))
        val statement = ChatStatement("what can I ask?")
        val events = mutableListOf<Event>()
        val adapter = QuickOptionsAdapter(options, statement, QuickOptionUIProvider(), object : EventListener {
            override fun handleEvent(name: String, event: Event) { events += event }
        })
        val picked = mutableListOf<Pair<String, Int>>()
        val listener = object : OptionActionListener {
            override fun onSelected(option: QuickOption, position: Int) { picked += option.text to position }
        }
        adapter.addOptionSelectedListener(listener)

        val context = RuntimeEnvironment.getApplication()
        val recycler = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            this.adapter = adapter
            // An exact 2000 by 200 layout places both options side by side, so position 1 has a
            // holder.
            measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
            layout(0, 0, 2000, 200)
        }
        val holder = recycler.findViewHolderForAdapterPosition(1) as OptionItemViewHolder
        assertEquals("Prices", holder.textView.text.toString())

        holder.textView.performClick()

        // single() fails unless exactly one event was sent, and the cast fails for any other event
        // type.
        val event = events.single() as IncomingElementEvent
        assertEquals("quick_option_selection", event.action)
        assertSame(statement, event.statement)
        assertSame(options[1], event.data)
        // One tap gives one entry: the option's text and its position, 1.
        assertEquals(listOf("Prices" to 1), picked)
    }

    @Test
    fun anIconThatArrivesAfterItsHolderShowsAnotherOptionIsNotDrawnOnIt() {
        val context = RuntimeEnvironment.getApplication()
        val channelImage = ColorDrawable(Color.GRAY)
        // Answers "icons:" URLs with a 4 by 4 bitmap, so the first option's icon URL yields an
        // image once the looper runs.
        DataManager.registerHandler("icons") { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888) }
        try {
            // The lambda always hands back channelImage, which is what the final assertion looks
            // for.
            val holder = OptionItemViewHolder(TextView(context).apply { id = 1 }, 1, 1) { _, _ -> channelImage }
            holder.bind(QuickOption(NRChannel(1, "web", "", "Web", "icons:web", ""), "channel"), 1)
            // recycled to an option without an icon URL before the first icon is in
            holder.bind(QuickOption(NRChannel(1, "site", "", "Site", null, ""), "channel"), 1)
            // Idling lets the first icon load deliver its result, which by now arrives after the
            // second bind.
            shadowOf(Looper.getMainLooper()).idle()

            // compoundDrawables[0] is the left drawable.
            assertSame(channelImage, holder.textView.compoundDrawables[0])
        } finally {
            // The handler is removed even when an assertion fails, so it cannot reach other tests.
            DataManager.unregisterHandler("icons")
        }
    }
}
