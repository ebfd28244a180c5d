/*
 * Checks that ChatRecyclerAdapter shows a sent question and a bot answer with a persistent option
 * in bubbles of their own. Both elements go into an adapter, and a RecyclerView is measured and
 * laid out by hand so that holders get bound. Each holder's view is then searched for its texts.
 */
package com.welrolix.convesationui.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.welrolix.convesationui.structure.elements.LocalChatElement
import com.welrolix.convesationui.structure.elements.OptionsChatElement
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.sdkcore.model.StatementScope
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChatBubblesTest {

    /**
     * Collects the text of every TextView at or below this view, depth first, whether shown or
     * not.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    @Test
    fun aQuestionAndItsAnswerWithOptionsShowInTheirBubbles() {
        val context = RuntimeEnvironment.getApplication()
        val adapter = ChatRecyclerAdapter(UIElementController.Empty(context))
        val now = System.currentTimeMillis()
        adapter.addElement(LocalChatElement("When do you open?", timestamp = now))
        // The answer is stamped 1000 ms after the question, so it is the newer of the two
        // elements.
        adapter.addElement(OptionsChatElement(2, now + 1000, "We open at nine.", StatementScope.NanoBotScope,
                persistentOptions = listOf(QuickOption("Opening hours", "persistent", "other", "hours", 7))))

        val recycler = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
            // Holders exist only for laid-out positions, so an exact 1080 by 4000 layout leaves
            // room for both. Without it, findViewHolderForAdapterPosition returns null and the !!
            // below fails the test.
            measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1080, 4000)
        }

        val question = recycler.findViewHolderForAdapterPosition(0)!!.itemView.texts()
        val answer = recycler.findViewHolderForAdapterPosition(1)!!.itemView.texts()
        // The message argument prints the collected texts when an assertion fails.
        assertTrue(question.toString(), "When do you open?" in question)
        assertTrue(answer.toString(), "We open at nine." in answer)
        assertTrue(answer.toString(), "Opening hours" in answer)
    }
}
