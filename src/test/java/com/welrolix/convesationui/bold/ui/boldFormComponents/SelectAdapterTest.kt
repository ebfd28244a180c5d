/*
 * Checks, under Robolectric, that SelectAdapter fully rebinds a recycled row. One row view is
 * built for position 0, then passed back as convertView for two options in turn. Its optionValue
 * TextView must switch visibility and text on each call. The three getView calls must run in this
 * order, because every assertion reads the same TextView object the previous call left behind.
 */
package com.welrolix.convesationui.bold.ui.boldFormComponents

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.integration.bold.boldchat.visitor.api.FormField
import com.integration.bold.boldchat.visitor.api.FormFieldOption
import com.integration.bold.boldchat.visitor.api.FormFieldType
import com.welrolix.convesationui.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SelectAdapterTest {

    @Test
    fun aRecycledRowShowsItsOwnOptionValueAndNoOther() {
        val context = RuntimeEnvironment.getApplication()
        // Basic has a value that differs from its name, while Pro's value equals its name; the
        // last step depends on that difference.
        val field = FormField("plan", FormFieldType.Select, "Plan",
            options = listOf(FormFieldOption("Basic", "basic"), FormFieldOption("Pro", "Pro")))
        val adapter = SelectAdapter(field, "Plan", null, context)
        val parent = FrameLayout(context)

        // the title row hides its value
        val row = adapter.getView(0, null, parent)!!
        val value = row.findViewById<TextView>(R.id.optionValue)
        assertEquals(View.GONE, value.visibility)

        // the same row, recycled for an option, shows that option's value
        adapter.getView(1, row, parent)
        assertEquals(View.VISIBLE, value.visibility)
        assertEquals("basic", value.text.toString())

        // an option whose value is its name shows none, not the earlier row's
        adapter.getView(2, row, parent)
        assertEquals("", value.text.toString())
    }
}
