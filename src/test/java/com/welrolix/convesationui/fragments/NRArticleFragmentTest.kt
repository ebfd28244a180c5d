/*
 * Checks the article screen against a fake host: the fragment is shown in a Robolectric activity,
 * fed by the in-memory Articles provider, and its events are collected. showArticle builds a fresh
 * activity each time and stores its controller in screen, so the activity getter always reads the
 * current instance, including after a recreate. The tests then click the like and dislike views,
 * follow a link in the loaded HTML, rotate, or hold the article back. After each click they idle
 * the main looper so posted work has run before asserting.
 */
package com.welrolix.convesationui.fragments

import android.os.Looper
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.webkit.WebView
import android.widget.TextView
import com.integration.core.UserEvent
import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.providers.ConversationViewsProvider
import com.welrolix.nanoengine.FeedbackConfiguration
import com.welrolix.nanoengine.model.ChannelsList
import com.welrolix.nanoengine.model.NRChannel
import com.welrolix.nanoengine.model.NRFaqResponse
import com.welrolix.sdkcore.utils.Completion
import com.welrolix.sdkcore.utils.DataStructure
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.EventListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class NRArticleFragmentTest {

    /**
     * The host's articles: one with no channels, held back while [held] is set until it is called;
     * feedback is recorded, a like brings a help-center link.
     */
    private class Articles : NRArticleFragment.ArticleDataProvider {
        /**
         * Each feedback sent, as [articleId, action, feedback text] in call order; tests compare
         * the whole list against an expected one.
         */
        val feedback = mutableListOf<List<String?>>()
        /**
         * While null, provide answers at once. Any non-null value makes provide overwrite it with
         * the real answer instead, which the test calls later to release the article.
         */
        var held: (() -> Unit)? = null

        override fun provide(input: String, completion: Completion<DataStructure<NRFaqResponse>>) {
            // The input is ignored and every article gets this same title, which the tests assert
            // on.
            val answer = { completion.onComplete(DataStructure(NRFaqResponse("How do I reset my password?"))) }
            if (held != null) held = answer else answer()
        }

        /**
         * Records the call and then always reports success synchronously, so whatever the fragment
         * does after sending runs within the same click.
         */
        override fun submitFeedback(articleId: String, action: String, feedback: String?, completion: Completion<DataStructure<Boolean>>) {
            this.feedback.add(listOf(articleId, action, feedback))
            completion.onComplete(DataStructure(true))
        }

        /**
         * Only a like gets channels, exactly one help-center channel, so the channeling list ends
         * with one item; a dislike gets an empty list.
         */
        override fun provideChannels(articleId: String, isPositiveFeedback: Boolean, completion: Completion<DataStructure<ChannelsList>>) =
            completion.onComplete(DataStructure(ChannelsList(
                if (isPositiveFeedback) listOf(NRChannel(1, "helpcenter", "Help center", null, null, null)) else emptyList())))
    }

    private val articles = Articles()
    /**
     * Filled by the listener that showArticle sets on the fragment.
     */
    private val events = mutableListOf<Event>()
    /**
     * Reassigned by every showArticle call and kept so a test can recreate the activity.
     */
    private lateinit var screen: ActivityController<AppCompatActivity>
    /**
     * A getter rather than a stored value, so after screen.recreate() it returns the rebuilt
     * activity instead of the destroyed one.
     */
    private val activity get() = screen.get()

    /** Article 10 with [body] shown in an activity; its events go to [events]. */
    @Suppress("DEPRECATION")
    private fun showArticle(body: String): NRArticleFragment {
        // The theme is set before setup() runs onCreate, because an AppCompatActivity needs an
        // AppCompat theme to inflate its views.
        screen = Robolectric.buildActivity(AppCompatActivity::class.java)
            .also { it.get().setTheme(R.style.Theme_AppCompat_Light) }.setup()
        // Article id "10" is the first field the feedback assertions expect.
        val fragment = NRArticleFragment.newInstance(body, "10", FeedbackConfiguration(), ConversationViewsProvider(), articles)
        fragment.setListener(object : EventListener {
            override fun handleEvent(name: String, event: Event) {
                events.add(event)
            }
        })
        // commitNow attaches the fragment synchronously; idling the main looper then runs any
        // posted UI work, so the view is ready when this returns.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return fragment
    }

    @Test
    fun articleShowsItsBodyALikeOnAnArticleWithoutChannelsShowsTheNewOnesAndADislikeOpensTheReasonsDialog() {
        val view = showArticle("<p>Open Settings, then Reset password.</p>").view!!

        assertEquals("How do I reset my password?", view.findViewById<TextView>(R.id.fragment_article_title).text.toString())
        assertTrue(shadowOf(view.findViewById<WebView>(R.id.fragment_article_webview)).lastLoadData.data
            .contains("Open Settings, then Reset password."))

        // a dislike asks for the reasons first; closing the dialog sends nothing
        view.findViewById<View>(R.id.fragment_article_negativeFeedback_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The cast fails the test if the fragment under the tag "dialog" is anything other than
        // the reasons dialog.
        val dialog = activity.supportFragmentManager.findFragmentByTag("dialog") as NRNegativeFeedbackDialog
        assertTrue(dialog.dialog!!.isShowing)
        dialog.dialog!!.findViewById<View>(R.id.feedbackDialogClose).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Closing without choosing a reason must leave the provider untouched.
        assertTrue(articles.feedback.isEmpty())

        // a like is sent, locks the like view and shows the channels given for it
        val like = view.findViewById<View>(R.id.fragment_article_positiveFeedback_button)
        like.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Action "1" with a null text is the like, sent for article 10; compare the dislike
        // reason's "4" with an empty text in the rotation test.
        assertEquals(listOf(listOf("10", "1", null)), articles.feedback)
        assertFalse(like.isEnabled)
        // One item, matching the single channel the fake provides for positive feedback.
        assertEquals(1, view.findViewById<RecyclerView>(R.id.fragment_article_channeling_recycler).adapter!!.itemCount)
    }

    @Test
    fun aLinkToAnotherArticleInTheBodyOpensThatArticle() {
        val webView = showArticle("<p>See <a href=\"article:12\">changing the e-mail</a>.</p>").view!!
            .findViewById<WebView>(R.id.fragment_article_webview)
        // The href is read back from the HTML the web view was actually given, so the link is
        // followed as loaded rather than as written in the body.
        val link = Regex("href=\"([^\"]+)\"").find(shadowOf(webView).lastLoadData.data)!!.groupValues[1]

        // true means the fragment handles the link itself; it must then send exactly one event, an
        // open_article UserEvent whose data is the target id 12.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, link))
        val opened = events.single() as UserEvent
        assertEquals("open_article", opened.action)
        assertEquals("12", opened.data)
    }

    @Test
    fun aRotationKeepsTheArticleAndItsOpenReasonsDialogWhoseReasonMarksTheDislike() {
        showArticle("<p>Open Settings, then Reset password.</p>")
        fun idle() = shadowOf(Looper.getMainLooper()).idle()
        // recreate() simulates a rotation: the activity and its fragments are destroyed and
        // rebuilt, so views must be looked up again through button().
        fun rotate() = screen.recreate().also { idle() }
        fun button(id: Int) = activity.findViewById<Button>(id)

        rotate()
        assertEquals("How do I reset my password?", activity.findViewById<TextView>(R.id.fragment_article_title).text.toString())
        button(R.id.fragment_article_negativeFeedback_button).performClick()
        idle()
        rotate()
        // The dialog opened before the second rotation must be restored and still showing.
        val dialog = (activity.supportFragmentManager.findFragmentByTag("dialog") as NRNegativeFeedbackDialog).dialog!!
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.feedback_dialog_first_radio).performClick()
        dialog.findViewById<View>(R.id.feedbackDialogSendButton).performClick()
        idle()

        // The first radio reason is sent as action "4" with an empty text against article 10.
        assertEquals(listOf(listOf("10", "4", "")), articles.feedback)
        // the dislike is the one marked
        assertEquals(ContextCompat.getColor(activity, R.color.quickoptions_blue), button(R.id.fragment_article_negativeFeedback_button).currentTextColor)
        // The unmarked like keeps the dark default color.
        assertEquals(ContextCompat.getColor(activity, R.color.cardview_dark_background), button(R.id.fragment_article_positiveFeedback_button).currentTextColor)
    }

    @Test
    fun theFeedbackIsOfferedOnceTheArticleHasArrived() {
        // Any non-null lambda makes provide hold its answer; this empty one is replaced there and
        // never run.
        articles.held = {}
        showArticle("<p>Open Settings, then Reset password.</p>")
        val like = activity.findViewById<View>(R.id.fragment_article_positiveFeedback_button)
        // With the article held back, the like view isn't shown yet.
        assertFalse(like.isShown)

        shadowOf(activity.findViewById<WebView>(R.id.fragment_article_webview)).performSuccessfulPageLoadClientCallbacks()
        // By now held is the real answer stored by provide; calling it delivers the title. Only
        // after both the page load and this answer does the test expect the like to be shown.
        articles.held!!()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(like.isShown)
    }
}
