/*
 * Drives the bot conversation through its real views under Robolectric. Each test starts from the
 * chat that openChat builds by starting ChatController with a BotAccount and adding the fragment
 * it hands back to the activity. Tests then type through send, tap shown TextViews, or call the
 * fragment's and WebViewClients' handlers directly. They read results back from the
 * ChatRecyclerAdapter's elements, from fragments in the activity, from KnowledgeBase's logs or
 * from hostActions. Every action is followed by idling the main looper, because the chat posts its
 * updates there instead of showing them synchronously.
 */
package com.welrolix.convesationui.bot

import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import com.integration.core.IncomingElementEvent
import com.welrolix.convesationui.R
import com.welrolix.convesationui.send
import com.welrolix.convesationui.adapter.ChatRecyclerAdapter
import com.welrolix.convesationui.fragments.ArticleFragment
import com.welrolix.convesationui.fragments.NRConversationFragment
import com.welrolix.convesationui.fragments.WebViewFragment
import com.welrolix.convesationui.structure.controller.ChatController
import com.welrolix.convesationui.structure.controller.ChatEventListener
import com.welrolix.convesationui.structure.controller.ChatLoadResponse
import com.welrolix.convesationui.structure.controller.ChatLoadedListener
import com.welrolix.convesationui.structure.elements.CarouselChatElement
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.LocalChatElement
import com.welrolix.convesationui.structure.elements.OptionsChatElement
import com.welrolix.convesationui.structure.elements.QuickOptionsElement
import com.welrolix.convesationui.views.autocomplete.CustomedAutocompleteTextView
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.bot.KnowledgeBase
import com.welrolix.nanoengine.model.ArticleResponse
import com.welrolix.sdkcore.utils.Completion
import com.welrolix.sdkcore.utils.DataStructure
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.network.HttpRequest
import com.welrolix.sdkcore.utils.network.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The bot chat, end to end on the bot-engine stand-in's knowledge base: the host opens the chat
 * through ChatController and shows its fragment; the test types and taps in the views.
 */
@RunWith(RobolectricTestRunner::class)
class BotChatTest {

    /** What the host is told: phone numbers and links. */
    private val hostActions = mutableListOf<Pair<String, String>>()
    private lateinit var activity: FragmentActivity
    private lateinit var controller: ChatController
    /**
     * Assigned inside the ChatLoadedListener callback. The transaction in openChat dereferences it
     * right after startChat, so if onComplete had not run by then, that line would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var fragment: NRConversationFragment

    @Before
    fun openChat() {
        activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // A generated id gives the container something the fragment transaction can target.
        val container = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.setContentView(container)

        controller = ChatController(activity)
        // The listener is set before startChat, so any phone or link event raised from the start
        // is recorded in hostActions.
        controller.chatEventListener = object : ChatEventListener {
            override fun onPhoneNumberSelected(phoneNumber: String) {
                hostActions += "phone" to phoneNumber
            }

            override fun onUrlLinkSelected(url: String) {
                hostActions += "link" to url
            }
        }
        controller.startChat(BotAccount("bot-chat-test"), object : ChatLoadedListener {
            override fun onComplete(result: ChatLoadResponse) {
                fragment = result.fragment as NRConversationFragment
            }
        })
        // commitNow attaches the fragment synchronously, so fragment.view exists when the tests
        // begin. The idle then runs whatever the start posted to the main looper, such as the
        // welcome and FAQs the first test expects.
        activity.supportFragmentManager.beginTransaction().add(container.id, fragment).commitNow()
        idle()
    }

    /**
     * Runs the tasks queued on the main looper that are due now; delayed ones stay queued until
     * the clock moves, which is why the timed-prompt test uses idleFor instead.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun elements(): List<ChatElement> {
        // Reads the chat from the adapter rather than from the child views, so elements scrolled
        // out of the RecyclerView still count; mapNotNull drops positions where getItemAt yields
        // null.
        val adapter = fragment.view!!.findViewById<RecyclerView>(R.id.chatRecyclerView).adapter as ChatRecyclerAdapter
        return (0 until adapter.itemCount).mapNotNull { adapter.getItemAt(it) }
    }

    private fun texts() = elements().map { it.text }

    /**
     * Picks the newest options element with that statement, so a question asked twice is checked
     * on its latest answer; last throws if none matches.
     */
    private fun answer(title: String) = elements().filterIsInstance<OptionsChatElement>().last { it.statement == title }

    /**
     * Takes the newest quick options; the !! fails the test if that element carries no options.
     */
    private fun lastOptions() = elements().filterIsInstance<QuickOptionsElement>().last().options!!.map { it.text }

    /**
     * Depth-first search: returns this view when it is of the type and passes test, otherwise the
     * first match among its children in child order; a view with no children and no match yields
     * null.
     */
    private fun <T : View> View.find(type: Class<T>, test: (T) -> Boolean = { true }): T? =
            if (type.isInstance(this) && test(type.cast(this))) type.cast(this)
            else (0 until ((this as? ViewGroup)?.childCount ?: 0)).firstNotNullOfOrNull { (this as ViewGroup).getChildAt(it).find(type, test) }

    /** Taps the shown view whose text is [text]. */
    private fun tap(text: String) {
        // isShown makes the search pass over a view with the same text that is not visible, and
        // the !! fails the test when nothing matches.
        fragment.view!!.find(TextView::class.java) { it.text.toString() == text && it.isShown }!!.performClick()
        idle()
    }

    /** Types [text] into the chat input and taps send. */
    private fun ask(text: String) = fragment.view!!.send(text)

    @Test
    fun startShowsTheWelcomeAndTheFaqs() {
        assertTrue(texts().any { it.startsWith("Hi! I'm the help assistant") })
        assertEquals(listOf("Reset my password", "Talk to an agent"), lastOptions())
        val faqs = elements().filterIsInstance<OptionsChatElement>().last { it.text == "Popular questions" }
        assertEquals("How do I reset my password?", faqs.persistentOptions!!.first().text)
    }

    @Test
    fun aQuestionShowsAsSentAndItsAnswerWithReadMoreOptionsOrACarousel() {
        ask("how do I reset my password")
        val sent = elements().filterIsInstance<LocalChatElement>().last()
        // The user's own message must appear as a LocalChatElement holding the typed text with
        // status 1.
        assertEquals("how do I reset my password" to 1, sent.text to sent.status)
        assertTrue(answer("How do I reset my password?").text.startsWith("Open the sign-in page"))
        assertEquals(listOf("I didn't get the e-mail", "Change my e-mail address"), lastOptions())

        ask("cancel my subscription")
        assertEquals(listOf("Pause instead", "Compare the plans"),
                answer("How do I cancel my subscription?").persistentOptions!!.map { it.text })
        // The read-more container for this answer must be visible, not only present.
        assertTrue(fragment.view!!.find(View::class.java) { it.id == R.id.ce_bubble_readmore_container }!!.isShown)

        ask("which plans do you offer")
        assertEquals(listOf("Basic", "Plus", "Pro"), (elements().last { it is CarouselChatElement } as CarouselChatElement).items.map { it.title })
    }

    @Test
    fun aFaqAndAQuickOptionShowTheNextAnswer() {
        // The FAQ is found by its text among the persistent options shown at start; the next tap
        // then hits a quick option that the answer just added.
        tap("How do I reset my password?")
        assertTrue(answer("How do I reset my password?").text.startsWith("Open the sign-in page"))

        tap("I didn't get the e-mail")
        assertTrue(answer("I didn't receive the password reset e-mail").text.startsWith("Check your spam folder"))
    }

    @Test
    fun typingShowsMatchingSuggestionsAndPickingOneShowsItsAnswer() {
        val input = fragment.view!!.find(CustomedAutocompleteTextView::class.java)!!
        input.setText("pass")
        // the suggestions come back through a background coroutine
        for (i in 0 until 100) if (input.adapter.count == 0) { Thread.sleep(20); idle() }
        val suggestions = (0 until input.adapter.count).map { input.adapter.getItem(it).toString() }
        // The suggestion list is the failure message, so a miss shows what was actually suggested.
        assertTrue(suggestions.toString(), "How do I reset my password?" in suggestions)

        // Calls the item click listener directly with the suggestion's position, passing null for
        // the parent and view.
        input.onItemClickListener.onItemClick(null, null, suggestions.indexOf("How do I reset my password?"), 0)
        idle()
        assertTrue(answer("How do I reset my password?").text.startsWith("Open the sign-in page"))
    }

    /**
     * single throws unless exactly one ArticleFragment exists, so each article must be popped
     * before the next one opens.
     */
    private fun article() = activity.supportFragmentManager.fragments.filterIsInstance<ArticleFragment>().single().view!!

    /** Opens the article of the answer [title], as its bubble's read-more link does. */
    private fun openArticle(title: String) {
        // Reaches the article through handleEvent with the answer's chatStatement rather than
        // through a view click.
        fragment.handleEvent("user_action", IncomingElementEvent(answer(title).chatStatement, "open_article"))
        idle()
    }

    @Test
    fun theArticleScreenShowsTheBodyLinkedArticlesChannelsAndFeedback() {
        ask("cancel my subscription")
        tap("Read more")
        assertEquals("How do I cancel my subscription?", article().findViewById<TextView>(R.id.article_title).text.toString())
        val webView = article().findViewById<WebView>(R.id.article_webview)
        // The article body is checked through the data the shadow WebView last received in
        // loadDataWithBaseURL.
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("pause your subscription"))
        assertTrue(article().findViewById<View>(R.id.fb_container).isShown)
        activity.supportFragmentManager.popBackStackImmediate()

        ask("I didn't receive the reset e-mail")
        openArticle("I didn't receive the password reset e-mail")
        // This answer's article must list exactly two channels.
        assertEquals(2, article().findViewById<RecyclerView>(R.id.article_channeling).adapter!!.itemCount)
        activity.supportFragmentManager.popBackStackImmediate()

        ask("how do I reset my password")
        openArticle("How do I reset my password?")
        // Hands the link URL straight to the article's WebViewClient; the chat is then expected to
        // show the linked answer as a new message.
        article().findViewById<WebView>(R.id.article_webview).let { shadowOf(it).webViewClient.shouldOverrideUrlLoading(it, "nanoreplinkid://11") }
        idle()
        assertTrue(answer("How do I change my e-mail address?").text.startsWith("Go to"))
    }

    @Test
    fun positiveFeedbackIsRecordedThankedAndOffersTheHelpCenter() {
        ask("how do I change my e-mail address")
        tap("Yes")

        // The tap on Yes must leave a positive record as the newest entry in
        // KnowledgeBase.feedbackLog.
        assertEquals("positive", KnowledgeBase.feedbackLog.last().type)
        assertTrue("Thank you, your feedback helps us improve." in texts())
        assertEquals(listOf("Open the help center"), lastOptions())
    }

    @Test
    fun negativeFeedbackTakesAReasonAndAComment() {
        ask("how do I change my e-mail address")
        tap("No")
        assertTrue(lastOptions().containsAll(listOf("It didn't answer my question", "I need more details", "Send us a message")))

        tap("I need more details")
        assertTrue("Which details are you missing?" in texts())
        tap("Let me explain")
        assertTrue("Please tell us in a few words what you were looking for." in texts())
        // The typed comment goes through the normal send path, yet must end up as the feedback's
        // userText rather than as a new question.
        ask("where the confirmation link goes")

        val record = KnowledgeBase.feedbackLog.last()
        assertEquals(listOf("negative", "missing_details", "where the confirmation link goes"),
                listOf(record.type, record.reason, record.userText))
        assertTrue("Thank you, your feedback helps us improve." in texts())
    }

    @Test
    fun anAnswerWithoutInstantFeedbackGetsTheTimedPrompt() {
        ask("what are your opening hours")
        // Advances the looper clock 21 seconds, running the delayed prompt that a plain idle
        // leaves queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21))
        assertTrue("Did that answer your question?" in texts())

        tap("Yes, thanks")
        assertTrue("Great, glad I could help!" in texts())
    }

    @Test
    fun theTicketFormIsShownSubmittedAndRepliedTo() {
        ask("how can I contact you")
        tap("Send us a message")
        // single fails unless tapping the channel opened exactly one WebViewFragment.
        val form = activity.supportFragmentManager.fragments.filterIsInstance<WebViewFragment>().single()
        val webView = form.view as WebView

        // Submits the form by handing the ticket URL to the WebViewClient; %40 is the
        // percent-encoded @ of the e-mail address.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "nanoengine:ticket?name=Ann&email=ann%40example.com&message=Hi")
        idle()

        // The ticket log holds the name decoded from the query string.
        assertEquals("Ann", KnowledgeBase.ticketLog.last()["name"])
        val reply = elements().filterIsInstance<LocalChatElement>().last()
        // The reply keeps the whole submitted URL, still encoded, as its replyUrl.
        assertEquals("nanoengine:ticket?name=Ann&email=ann%40example.com&message=Hi" to 1, reply.replyUrl to reply.status)
        // After submission no WebViewFragment may remain, so the form must have closed itself.
        assertTrue(activity.supportFragmentManager.fragments.none { it is WebViewFragment })
        assertEquals("1", KnowledgeBase.reportLog.last().reportType)
    }

    @Test
    fun phoneAndLinkChannelsGoToTheHost() {
        ask("how can I contact you")
        tap("Call us")
        ask("how can I contact you")
        tap("Open the help center")

        // The list is compared in order, so the phone event must arrive before the link, matching
        // the order of the taps.
        assertEquals(listOf("phone" to "+15550100", "link" to "https://help.example.com/account"), hostActions)
    }

    @Test
    fun anEscalatingAnswerHandsOverToALiveChat() {
        ask("I want to talk to an agent")
        assertEquals("3", KnowledgeBase.reportLog.last().reportType)
        // activeHandler must now be a live-chat handler.
        assertTrue(controller.activeHandler!!.isLiveChat())
    }

    @Test
    fun aStandAloneAutocompleteClosedWhileItsConversationOpensLeavesQuietly() {
        val box = FrameLayout(activity).apply { id = View.generateViewId() }
        activity.findViewById<ViewGroup>(android.R.id.content).addView(box)
        val model = android.arch.lifecycle.ViewModelProviders.of(activity)[com.welrolix.convesationui.views.autocomplete.BotCompletionViewModel::class.java]
        // The view model gets its own BotChat on the same account, which the autocomplete fragment
        // uses once added.
        model.botChat = com.welrolix.nanoengine.bot.BotChat(BotAccount("bot-chat-test"))
        val autocomplete = com.welrolix.convesationui.views.autocomplete.BotAutocompleteFragment()
        activity.supportFragmentManager.beginTransaction().add(box.id, autocomplete).commitNow()

        // closed before the new conversation's id comes back
        activity.supportFragmentManager.beginTransaction().remove(autocomplete).commitNow()
        // Idling after the removal lets the pending conversation start complete with no fragment
        // attached, and the test must not throw.
        idle()

        // The session must still be recorded on the view model's BotChat even though its fragment
        // is gone.
        assertTrue(model.botChat.hasSession)
    }

    @Test
    fun anArticleResponseWithAnErrorOrNoDataKeepsTheOriginalCodeAsTheReason() {
        val errors = mutableListOf<NRError?>()
        // ResponseCompletion is an inner class, so it is built on a BotChatHandler instance; the
        // completion passed in only records each error it receives.
        val completion = BotChatHandler(BotAccount("bot-chat-test")).ResponseCompletion("article_error", ArticleResponse::class.java,
                Completion<DataStructure<ArticleResponse>> { errors += it.error })
        val request = HttpRequest("nanoengine:article?id=99")

        // First a response that carries an error, then one with neither data nor error.
        completion.onResponse(Response(request, null, NRError("timeout")))
        completion.onResponse(Response<ArticleResponse>(request, null, null))
        // Both must arrive with article_error as the code: the first keeps timeout as its reason,
        // and the second gets empty_response_error.
        assertEquals(listOf("article_error" to "timeout", "article_error" to "empty_response_error"), errors.map { it!!.errorCode to it.reason })
    }
}
