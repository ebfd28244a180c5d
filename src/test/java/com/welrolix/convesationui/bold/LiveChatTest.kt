/*
 * Drives the live chat end to end in Robolectric. A ChatController opens the chat on a plain
 * AppCompatActivity, the test types into the shown forms and input, and Operator answers as the
 * agent. The controller's event listener records every chat state and upload request, and the
 * controller gets the test's Uploader so that uploads can be waited on. Operator is reset before
 * and after each test, so forms, messages, files and offline status never carry over. Most tests
 * open a chat, send the pre-chat form and have Operator accept, idling the main looper after each
 * step. The rest exercise single pieces on their own.
 */
package com.welrolix.convesationui.bold

import android.app.AlertDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Looper
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.integration.bold.BoldChat
import com.integration.bold.Operator
import com.integration.bold.boldchat.core.PreChatData
import com.integration.bold.boldchat.visitor.api.Form
import com.integration.bold.boldchat.visitor.api.FormField
import com.integration.bold.boldchat.visitor.api.FormFieldType
import com.integration.bold.boldchat.visitor.api.PreChat
import com.integration.core.FileUploadInfo
import com.integration.core.FormResults
import com.integration.core.LiveSession
import com.integration.core.StateEvent
import com.integration.core.SubmissionResultsEvent
import com.integration.core.UnavailableReason
import com.integration.core.UploadResult
import com.integration.core.Uploader
import com.welrolix.convesationui.R
import com.welrolix.convesationui.adapter.ChatRecyclerAdapter
import com.welrolix.convesationui.async.AsyncAccount
import com.welrolix.convesationui.async.createAsyncDetails
import com.welrolix.convesationui.bold.model.BoldAccount
import com.welrolix.convesationui.bold.ui.ChatForm
import com.welrolix.convesationui.bold.ui.ChatFormViewModel
import com.welrolix.convesationui.bold.ui.EmailFragment
import com.welrolix.convesationui.bold.ui.FormListener
import com.welrolix.convesationui.bold.ui.PreChatForm
import com.welrolix.convesationui.structure.controller.ChatAvailability
import com.welrolix.convesationui.structure.controller.ChatController
import com.welrolix.convesationui.structure.controller.ChatEventListener
import com.welrolix.convesationui.structure.controller.ChatLoadResponse
import com.welrolix.convesationui.structure.controller.ChatLoadedListener
import com.welrolix.convesationui.structure.elements.ContentChatElement
import com.welrolix.convesationui.views.ChatbarData
import com.welrolix.convesationui.views.ChatbarViewImp
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.sdkcore.utils.NRError
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/**
 * The live chat, from the start class (ChatController) through the conversation fragment, on the
 * live-chat stand-in; the test plays the agent through Operator.
 */
@RunWith(RobolectricTestRunner::class)
class LiveChatTest {

    @get:Rule
    val temporaryFolder = TemporaryFolder()

    /**
     * Set by openChat, or directly by a test that needs no chat.
     */
    private lateinit var activity: AppCompatActivity
    private lateinit var controller: ChatController
    /**
     * Shared with the controller in openChat, so upload can poll its active uploads.
     */
    private val uploader = Uploader()
    private val states = mutableListOf<String>()
    /**
     * Only the number of entries matters: there is one per upload request.
     */
    private val uploadRequests = mutableListOf<Unit>()

    /**
     * Resetting on both sides keeps Operator's state from leaking between tests, even when one
     * fails.
     */
    @Before
    fun setUp() = Operator.reset()

    @After
    fun tearDown() = Operator.reset()

    /**
     * Runs the main looper's pending tasks, so callbacks the chat posted have happened before the
     * next assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens a chat as a host app does and shows its fragment. */
    private fun openChat(account: AccountInfo = BoldAccount(ApiKey)) {
        // setup() takes the activity through create, start and resume, so it is ready to host a
        // fragment.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        controller = ChatController(activity).apply {
            chatEventListener = object : ChatEventListener {
                override fun onChatStateChanged(stateEvent: StateEvent) {
                    states += stateEvent.state
                }

                override fun onError(error: NRError) {}

                override fun onUploadFileRequest() {
                    uploadRequests += Unit
                }
            }
            // The qualified this picks the test's uploader rather than the controller's own
            // uploader property.
            uploader = this@LiveChatTest.uploader
        }
        controller.startChat(account, object : ChatLoadedListener {
            override fun onComplete(result: ChatLoadResponse) {
                // result.fragment!! fails the test at once if the chat did not open.
                activity.supportFragmentManager.beginTransaction().add(android.R.id.content, result.fragment!!).commitNow()
            }
        })
        // Idling lets the chat show its first form before the test looks for it.
        idle()
    }

    /** Opens a live chat and sends the pre-chat form with a name: the chat waits for an agent. */
    private fun startLiveChat() {
        openChat()
        // Field 0 is the form's first field, the required name.
        formField(0).setText("Dana")
        submitForm()
    }

    private fun startAcceptedChat() {
        startLiveChat()
        Operator.accept("Anna")
        idle()
    }

    /**
     * The form is tagged with ChatForm's simple class name, so this is null once the form has been
     * removed.
     */
    private val form: Fragment?
        get() = activity.supportFragmentManager.findFragmentByTag(ChatForm::class.java.simpleName)

    /** The text input of the form's field [index]. */
    private fun formField(index: Int): EditText =
        form!!.view!!.findViewById<ViewGroup>(R.id.form_fields_container).getChildAt(index).find { it is EditText } as EditText

    private fun submitForm() {
        form!!.view!!.findViewById<View>(R.id.form_submit_button).performClick()
        idle()
    }

    private fun sendText(text: String) {
        activity.findViewById<EditText>(R.id.b_autocomplete).setText(text)
        // No idle follows, so a test can check the message before it is delivered.
        activity.findViewById<View>(R.id.send_view_container).find { it.hasOnClickListeners() }!!.performClick()
    }

    /**
     * last picks the newest element with that text, so a repeated message resolves to its latest
     * copy.
     */
    private fun sentElement(text: String) =
        (activity.findViewById<RecyclerView>(R.id.chatRecyclerView).adapter as ChatRecyclerAdapter).let { adapter ->
            (0 until adapter.itemCount).map { adapter.getItemAt(it) }.last { (it as? ContentChatElement)?.content == text }
        } as ContentChatElement

    private fun upload(file: File, results: MutableList<UploadResult>) {
        controller.uploadFile(FileUploadInfo().apply { filePath = file.path }) { results += it }
        // The uploads finish while this loop waits, but their results reach the screen only when
        // the test later runs the main looper.
        while (uploader.activeUploads() > 0) Thread.sleep(10)
    }

    /** The first shown view, this one or inside it, that [predicate] takes. */
    private fun View.find(predicate: (View) -> Boolean): View? = when {
        // isShown also needs every ancestor to be visible, so nothing inside a hidden group is
        // matched.
        !isShown -> null
        predicate(this) -> this
        // Children are tried in order, depth first, and the first match wins.
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(predicate) }
        else -> null
    }

    /** Every text the screen shows. */
    private fun shownTexts(view: View = activity.window.decorView): List<String> = when {
        // Hidden views, and everything under them, contribute no text.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun preChatFormRefusesAnEmptyRequiredFieldThenQueuesTheChat() {
        openChat()
        assertNotNull(form)

        // Submitting with the required field empty leaves an error on that field and sends
        // Operator nothing.
        submitForm()
        assertEquals("This field is required", formField(0).error?.toString())
        assertTrue(Operator.submittedForms.isEmpty())

        formField(0).setText("Dana")
        submitForm()
        // A valid submission removes the form and queues exactly one chat.
        assertNull(form)
        assertEquals("Dana", Operator.submittedForms.single().getFormField("name")!!.value)
        assertEquals(1, Operator.waitingChats)
        assertTrue("Waiting for an agent to join the chat…" in shownTexts())

        // the service's answer to the submitted pre-chat form leaves the chat waiting for its agent
        (controller.activeHandler as BoldChatUIHandler).handleEvent("data",
            SubmissionResultsEvent(SubmissionResultsEvent.SubmissionType.PreChat, FormResults("PreChatForm")))
        idle()
        // The reply to the pre-chat form must not end the chat, which still waits until Operator
        // accepts.
        assertFalse("ended" in states)
        Operator.accept("Anna")
        idle()
        assertTrue("Anna" in shownTexts())
    }

    @Test
    fun preChatFormKeepsItsDataThroughRotationAndReportsOnlyItsSubmission() {
        val results = mutableListOf<Form?>()
        val listener = object : FormListener {
            override fun onComplete(result: Form?) {
                results += result
            }

            override fun onCancel(formType: String?) {}
        }
        // A single text field keyed "name". The listener must get back this same PreChat instance.
        val preChat = PreChat(listOf(FormField("name", FormFieldType.Text, "Name")))
        val texts = mapOf("api#prechat#intro" to "Before we start", "api#prechat#start" to "Start chat")
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        host.get().supportFragmentManager.beginTransaction()
            .add(android.R.id.content, PreChatForm.create(PreChatData(preChat, strings = texts), formListener = listener), "preChat")
            .commitNow()

        // Neither a recreation nor a full pause-to-resume cycle may count as a submission.
        host.recreate()
        host.pause().stop().restart().resume()
        assertTrue(results.isEmpty())

        host.get().supportFragmentManager.findFragmentByTag("preChat")!!.view!!.findViewById<View>(R.id.form_submit_button).performClick()
        // The listener gets the same PreChat it was built from, and only once.
        assertEquals(listOf<Form?>(preChat), results)

        // after the process died, the restored form has nothing to show
        val saved = Bundle().also { host.saveInstanceState(it) }
        // setup(saved) rebuilds the fragment in a new activity from the bundle saved after the
        // submission.
        val restored = Robolectric.buildActivity(AppCompatActivity::class.java).setup(saved).get()
        val fields = restored.supportFragmentManager.findFragmentByTag("preChat")!!.view!!.findViewById<ViewGroup>(R.id.form_fields_container)
        assertEquals(0, fields.childCount)
    }

    @Test
    fun queuePositionShowsWhileAnotherChatWaitsAhead() {
        // another visitor, with no pre-chat form, waits first
        BoldChat().apply {
            // setSkipPrechat is applied before prepare and start, so this other chat is queued
            // without a form and waits ahead of the test's own.
            LiveSession.setSkipPrechat(sessionInfo(), true)
            prepare(RuntimeEnvironment.getApplication(), ApiKey, emptyMap())
            start()
            start()
        }
        startLiveChat()
        assertTrue("Your place in the queue: 1" in shownTexts())

        Operator.accept("Ben")
        idle()
        // Once an agent accepts, no queue text of any kind remains.
        assertFalse(shownTexts().any { it.startsWith("Your place in the queue") })
    }

    @Test
    fun acceptedChatShowsTheAgentsNameInTheChatBar() {
        startAcceptedChat()
        // The agent's name and the join notice replace the waiting text.
        assertTrue(shownTexts().containsAll(listOf("Anna", "An agent has joined the chat.")))
        assertFalse("Waiting for an agent to join the chat…" in shownTexts())
    }

    @Test
    fun messagesGoBothWaysWithDeliveredStatus() {
        startAcceptedChat()

        sendText("Hello")
        // Right after the tap the bubble's status is -1. After idling, Operator has the text and
        // the status is 1.
        assertEquals(-1, sentElement("Hello").status)
        idle()
        assertEquals(listOf("Hello"), Operator.visitorMessages)
        assertEquals(1, sentElement("Hello").status)

        // The agent's reply is shown once the looper runs.
        Operator.say("Hi Dana")
        idle()
        assertTrue("Hi Dana" in shownTexts())
    }

    @Test
    fun agentTypingShowsAndHides() {
        startAcceptedChat()
        // Turning typing on and off each needs an idle before the indicator shows or hides.
        Operator.type(true)
        idle()
        assertTrue("Agent is typing…" in shownTexts())

        Operator.type(false)
        idle()
        assertFalse("Agent is typing…" in shownTexts())
    }

    @Test
    fun endChatAsksInTheEndChatDialogThenEndsAndPresentsThePostChatForm() {
        startAcceptedChat()
        // The End chat view is found once by its text and then tapped twice.
        val endChat = activity.window.decorView.find { (it as? TextView)?.text?.toString() == "End chat" }!!

        endChat.performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        // The negative button closes the dialog without moving the chat into "ending".
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertFalse("ending" in states)

        endChat.performClick()
        assertEquals("End chat", dialog.getButton(AlertDialog.BUTTON_POSITIVE).text.toString())
        // Confirming moves the chat to "ending" and shows the end notice together with the rating
        // prompt.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue("ending" in states)
        assertTrue(shownTexts().containsAll(listOf("The chat has ended.", "Please rate the chat.")))
    }

    @Test
    fun postChatFormIsSubmitted() {
        startAcceptedChat()
        // Operator ending the chat shows the agent-ended notice and brings up the post-chat form.
        Operator.end()
        idle()
        assertTrue("The agent has ended the chat." in shownTexts())

        // Field 2, the third, is the one submitted under "comment".
        formField(2).setText("Quick and kind")
        submitForm()
        // The post-chat submission is the last form Operator received.
        val postChat = Operator.submittedForms.last()
        assertEquals("PostChatForm", postChat.formType)
        assertEquals("Quick and kind", postChat.getFormField("comment")!!.value)
        // the chat ends once its post-chat form is in
        assertTrue("ended" in states)
    }

    @Test
    fun unavailableFormWhenTheAgentIsOffline() {
        // Going offline before the chat opens makes it show the unavailable form instead of the
        // pre-chat one.
        Operator.goOffline()
        openChat()
        // first throws when no shown text starts that way, and that is what fails the test.
        assertTrue(shownTexts().first { it.startsWith("No agent can take your chat now.") }.isNotEmpty())

        formField(0).setText("dana@example.com")
        submitForm()
        val unavailability = Operator.submittedForms.single()
        assertEquals("UnavailabilityForm", unavailability.formType)
        assertEquals("dana@example.com", unavailability.getFormField("email")!!.value)
        // Sending the unavailable form ends the chat.
        assertTrue("ended" in states)
        assertTrue("The chat has ended." in shownTexts())
    }

    @Test
    fun emailFormCancelIsReported() {
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val submissions = mutableListOf<String?>()
        // Observing through the activity's ChatFormViewModel records the state of each submission
        // the dialog makes.
        ViewModelProviders.of(activity).get(ChatFormViewModel::class.java).observeSubmission(activity, Observer { submissions += it?.state })
        EmailFragment().show(activity.supportFragmentManager, "email")
        // Running the pending transaction now gives the dialog its view before it is looked up.
        activity.supportFragmentManager.executePendingTransactions()

        (activity.supportFragmentManager.findFragmentByTag("email") as DialogFragment).view!!.findViewById<View>(R.id.cancel_btn).performClick()
        assertEquals(listOf<String?>("canceled"), submissions)
    }

    @Test
    fun chatBarKeepsTheAgentsAvatarThroughAnUpdateWithoutOne() {
        val chatBar = ChatbarViewImp(RuntimeEnvironment.getApplication())
        // The agent name is the bar's first child, and compoundDrawables[0] is its left drawable.
        val agent = (chatBar.getView() as ViewGroup).getChildAt(0) as TextView
        val avatar = ColorDrawable(Color.BLUE)
        chatBar.updateData(ChatbarData().apply { agentText = "Anna"; agentImageUrl = "file:/anna.png"; agentDrawable = avatar })
        // the end-chat text, or a failed image download, comes without the avatar
        chatBar.updateData(ChatbarData().apply { agentText = "Anna"; agentImageUrl = "file:/anna.png"; endChatText = "End chat" })
        // An empty update must leave the avatar in place too.
        chatBar.updateData(ChatbarData())
        assertSame(avatar, agent.compoundDrawables[0])

        // another agent, with no image, does not get Anna's
        chatBar.updateData(ChatbarData().apply { agentText = "Ben" })
        // A different agent name without an image must not keep the previous drawable.
        assertNotSame(avatar, agent.compoundDrawables[0])
    }

    @Test
    fun uploadShowsItsProgressAndBubbleAndRefusesATooLargeFile() {
        startAcceptedChat()
        val results = mutableListOf<UploadResult>()

        // the upload button asks the host for a file, which the host then hands to the chat
        activity.findViewById<View>(R.id.input_upload_view).performClick()
        // The button only raises onUploadFileRequest; the file itself is handed over through
        // uploadFile below.
        assertEquals(1, uploadRequests.size)

        // A 2,000-byte file, well under the limit.
        upload(temporaryFolder.newFile("notes.txt").apply { writeBytes(ByteArray(2_000)) }, results)
        // the upload's start brings up the progress strip
        shadowOf(Looper.getMainLooper()).runOneTask()
        // Only the first queued task has run, so the strip is seen before the upload's completion
        // is handled.
        assertTrue("Uploads in progress: 1" in shownTexts())
        idle()
        assertNull(results.single().error)
        assertEquals(listOf("notes.txt"), Operator.receivedFiles.map { it.name })
        assertTrue(shownTexts().any { "notes.txt" in it })

        // 6 × 1024 × 1024 = 6,291,456 bytes, above the 5 MB named in the error, so Operator still
        // holds only the first file.
        upload(temporaryFolder.newFile("big.bin").apply { writeBytes(ByteArray(6 * 1024 * 1024)) }, results)
        idle()
        // results[1] is the result of this second upload.
        assertEquals("413", results[1].error!!.reason)
        assertEquals("big.bin: The file is larger than 5 MB.", results[1].error!!.description)
        assertEquals(1, Operator.receivedFiles.size)
    }

    @Test
    fun transcriptRequestIsAnsweredWithTheBotConversation() {
        openChat(BotAccount("demo-bot-key"))
        // the bot's answer escalates to a live chat on the same screen
        sendText("Talk to an agent")
        idle()
        formField(0).setText("Dana")
        submitForm()
        Operator.accept("Anna")
        idle()

        // After the agent accepts, the transcript is the only visitor message Operator has, and it
        // holds both sides of the bot conversation.
        val transcript = Operator.visitorMessages.single()
        assertTrue(transcript, "Visitor: Talk to an agent" in transcript)
        assertTrue(transcript, "Bot: Let me connect you with one of our agents." in transcript)
    }

    @Test
    fun availabilityAndDepartmentsFollowTheAgent() {
        val account = BoldAccount(ApiKey)
        val results = mutableListOf<ChatAvailability.AvailabilityResult>()
        val callback = object : ChatAvailability.Callback {
            override fun onComplete(result: ChatAvailability.AvailabilityResult) {
                results += result
            }
        }
        val departments = mutableListOf<ChatAvailability.DepartmentsResult>()
        val departmentsCallback = object : ChatAvailability.DepartmentsCallback {
            override fun onComplete(result: ChatAvailability.DepartmentsResult) {
                departments += result
            }
        }

        // Each pair of checks is idled before Operator goes offline, so the results arrive online
        // first, then offline.
        ChatAvailability.checkAvailability(account, callback)
        ChatAvailability.availableDepartments(account, departmentsCallback)
        idle()
        Operator.goOffline()
        ChatAvailability.checkAvailability(account, callback)
        ChatAvailability.availableDepartments(account, departmentsCallback)
        idle()

        // Online the check is true and departments are listed; offline it is false for
        // NoOperators, with an empty list.
        assertEquals(listOf(true, false), results.map { it.isAvailable })
        assertEquals(UnavailableReason.NoOperators, results[1].reason)
        assertEquals(listOf(listOf("Sales", "Support"), emptyList()), departments.map { it.departments!!.map { d -> d.name } })
    }

    @Test
    fun asyncKeyGivesItsApplicationIdApiKeyAndDetails() {
        // The key's parts after "async" are the application id and then the api key, and the
        // details ask for a new chat.
        val details = AsyncAccount("async:app-1:key-1").createAsyncDetails()
        assertEquals("key-1", details.apiKey)
        assertEquals("app-1", details.applicationId)
        assertTrue(details.shouldStartNewChat)

        // an application id given beside the key wins
        assertEquals("app-2", AsyncAccount("async:app-1:key-1", "app-2").createAsyncDetails().applicationId)
    }

    companion object {
        /** The api key the live-chat stand-in's data file knows. */
        const val ApiKey = "live-chat-demo-key"
    }
}
