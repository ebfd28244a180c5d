/*
 * Drives the in-chat feedback flow for bot answers: it attaches a feedback element to each answer
 * that allows feedback, posts the user's positive or negative choice, and walks a negative choice
 * through follow-up steps. UI actions enter through handleFeedbackAction, keyed by the string
 * constants in Data, and every network call goes through the replaceable postRequest lambda.
 * Replies come back through OnFeedbackResponse into onFeedbackResponse, which either runs a
 * continuation step or wraps up. Each round shares feedbackElement, prevEventId and
 * pendingUserFeedback; clear() resets all three, and lastOptions keeps the timestamp of the most
 * recently injected options element.
 */
package com.welrolix.convesationui.bot

import android.content.Context
import android.util.Log

import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.ContentChatElement
import com.welrolix.convesationui.structure.elements.FeedbackElement
import com.welrolix.convesationui.structure.elements.LocalChatElement
import com.welrolix.convesationui.structure.elements.QuickOptionsElement
import com.welrolix.convesationui.structure.factory.ChatElementFactory
import com.welrolix.convesationui.structure.feedback.FeedbackOption
import com.welrolix.convesationui.structure.handlers.FeedbackElementHandler
import com.welrolix.nanoengine.FeedbackConfiguration
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.model.ApprovalResponse
import com.welrolix.nanoengine.model.ChannelsList
import com.welrolix.nanoengine.model.conversation.ChannelingRequest
import com.welrolix.nanoengine.model.conversation.FeedbackRequest
import com.welrolix.nanoengine.model.conversation.statement.IncomingStatement
import com.welrolix.nanoengine.model.conversation.statement.OutgoingStatement
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.nanoengine.model.conversation.statement.StatementOption
import com.welrolix.nanoengine.model.conversation.statement.StatementRequest
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response

import java.lang.reflect.Type

class InstantFeedbackController(var feedbackConfiguration: FeedbackConfiguration,
                                private val botAccount: BotAccount) {

    /**
     * Event id from the last successful post in the current round. Null means nothing has been
     * posted yet, so the next reply counts as the first feedback; later negative requests carry it
     * so the follow-ups chain to the earlier event.
     */
    private var prevEventId: String? = null

    /**
     * Defaults to an anonymous implementation with no overrides, so it only has the interface's
     * own member bodies until a real handler is assigned.
     */
    var elementHandler: FeedbackElementHandler = object : FeedbackElementHandler {}

    // Placeholder that only logs; the actual posting is expected to be set from outside.
    var postRequest: (request: StatementRequest, response: OnDataResponse<*>) -> Unit = { request, _ ->

        (request as? FeedbackRequest)?.let {
            Log.i("feedback", "Dummy posting feedback request of type ${it.type} on article ${it.articleId}")

        }
    }

    /**
     * Called after every successful post with the article id and the posted type; the default only
     * logs.
     */
    var registerFeedback: (articleId: Long, type: String) -> Unit =
            { articleId,
              type -> Log.i("feedback", "Dummy feedback registration method. registering [article:$articleId, feedbackType:$type]") }
    /**
     * Consulted by getFeedbackElement when the statement carries no feedback type; the default
     * logs and reports "none" for every article.
     */
    var getRegisteredFeedback: (articleId: Long) -> String? = { articleId ->
        Log.i("feedback", "Dummy feedback registration checkup method. lokking for article:$articleId feedback state")
        "none"
    }
    /**
     * Receives null after the first feedback of a round succeeds, or the rewritten
     * "feedback_error" error when that first post fails; later steps never call it.
     */
    var onFeedbackResult: (NRError?) -> Unit = { error -> Log.i("feedback", ">> feedback post ${ if (error != null) "failed $error" else "success"}")}

    /**
     * Set only by alertPending, with keys "statement" and "reason". Non-null means the controller
     * is waiting for the user's free-text explanation; isPending and submit read it.
     */
    private var pendingUserFeedback: Map<String, Any?>? = null

    /**
     * Caches the element in feedbackElement before injecting it, so later type selections and
     * stop() act on that same element. When feedback is disabled, the statement's feedback type is
     * reset to null.
     */
    public fun handleMessage(statement: StatementResponse, context: Context?) {

        feedbackElement = getFeedbackElement(statement, context)
        feedbackElement?.let {
            Log.v("feedback", "feedback created for statement ${statement.articleId}, with timestamp: ${it.timestamp()}, text: ${getTextStart(statement)}")
            statement.feedbackMeta?.run {
                // Mirrors the element's current selection, which may be a previously registered
                // type, back into the statement's metadata and flags it as pending.
                feedbackType = it.selectedType
                pendingFeedback = true
            }
            elementHandler.injectElement(it)
        } ?: run {
            statement.feedbackMeta?.run {
                feedbackType = null
            }
        }
    }

    /**
     * The action types are plain strings, so an unknown type matches no branch and is ignored.
     * Type and AlertPending cast their data without a null check, while BadOption and Submit use
     * safe casts.
     */
    public fun handleFeedbackAction(statement: StatementResponse, action: FeedbackEvent) {

        when (action.type) {
            Data.Submit -> {
                // Takes the reason saved by alertPending; submit only calls here while that map is
                // set.
                val reason = pendingUserFeedback?.get("reason") as? String

                Log.d("feedback", "passing third negative feedback with reason $reason, prevEventId = $prevEventId")
                // This third negative request carries the saved reason plus the user's own text,
                // and it is linked to the earlier event through prevEventId.
                val request = createFeedbackRequest(statement, "negative", reason, action.data as? String)
                request.prevEventId = prevEventId
                postRequest(request, OnFeedbackResponse(request))
            }

            Data.Type -> {
                onFeedbackTypeSelected(statement, action.data as String)
            }
            Data.BadOption -> {
                onBadOptionSelected(statement, action.data as? FeedbackConfiguration.NegativeOptionAction)
            }
            Data.AlertPending -> {
                alertPending(statement, action.data as FeedbackConfiguration.NegativeOptionAction)
            }
        }
    }

    /**
     * The selection is shown on the cached element right away, before the request is answered; on
     * a first-feedback failure onFeedbackError resets it.
     */
    private fun onFeedbackTypeSelected(statement: StatementResponse, feedbackType: String) {

        if (this.feedbackElement != null) {
            this.feedbackElement!!.selectedType = feedbackType
            Log.v("feedback", "onFeedbackTypeSelected: feedback type selected update element with timestamp: ${feedbackElement!!.timestamp()}")
            // Only logged: the element is still updated, even if it belongs to another article.
            if (this.feedbackElement!!.statementResponse.articleId != statement.articleId) {
                Log.e("feedback", "!!!!!!!! onFeedbackTypeSelected: feedbackElement holds different statement")
            }
            elementHandler.updateElement(feedbackElement!!.id, null)
        } else {
            Log.v("feedback", "onFeedbackTypeSelected: feedbackElement is null, can't update element")
        }
        val feedbackRequest = createFeedbackRequest(statement, feedbackType, null, null)

        // The continuation runs only after a successful post. A "positive" type thanks the user
        // and then offers channels; any other type, such as "negative", moves into the
        // bad-feedback flow.
        postRequest(feedbackRequest, OnFeedbackResponse(feedbackRequest)
        {
            when (feedbackRequest.type) {
                "positive" -> {
                    // wrapUpFeedback calls clear(), so the channels fetched next are shown after
                    // the round's state has already been reset.
                    wrapUpFeedback()
                    postChanneling(feedbackRequest, "positiveFeedback") { channels ->

                        lastOptions = injectOptions(channels, feedbackRequest.statementResponse)
                    }
                }
                else ->
                    onBadFeedbackSelected(feedbackRequest)
            }
        })
    }

    private var feedbackElement: FeedbackElement? = null

    /**
     * The knowledge base falls back to the literal "MISSING" when the account has none; the
     * request text comes from the statement's original request, if there was one.
     */
    private fun createFeedbackRequest(statement: StatementResponse, feedbackType: String, reason: String? = null, userText: String? = null): FeedbackRequest {

        Log.i("feedback", "createFeedbackRequest: for statement ${statement.articleId}: ${getTextStart(statement)}")

        return FeedbackRequest(statement.articleId, feedbackType, statement).apply {
            kb = botAccount.knowledgeBase ?: "MISSING"
            requestText = statement.statementRequest?.text
            this.reason = reason
            this.userText = userText
        }
    }

    /**
     * Offers the negative follow-up options together with any channels the server returns for the
     * "negativeFeedback" state.
     */
    internal fun onBadFeedbackSelected(feedbackRequest: FeedbackRequest) {
        postChanneling(feedbackRequest, "negativeFeedback") { channels ->
            prepareBadFeedbackOption(feedbackRequest, channels)
        }
    }

    /**
     * Each returned channel becomes a QuickOption with the "postback" type. An error, a missing
     * body or an empty channel list all go to onError.
     */
    internal fun postChanneling(feedbackRequest: FeedbackRequest, clientState: String, handleChannels: (ArrayList<QuickOption>) -> Unit) {

        val request = ChannelingRequest(botAccount, feedbackRequest.articleId).apply {
            requestText = feedbackRequest.requestText
            this.clientState = clientState
        }

        postRequest(request, object : OnDataResponse<ChannelsList> {
            override fun onResponse(response: Response<ChannelsList>) {

                if (response.error == null && response.data != null && response.data!!.channels.isNotEmpty()) {
                    handleChannels(ArrayList(response.data!!.channels.map { ch -> QuickOption(ch, "postback") }))
                } else {
                    // An empty channel list with no server error is reported as an "Empty
                    // response" error.
                    onError(response.error ?: NRError("Empty response"))
                }
            }

            override fun onError(error: NRError) {

                Log.e("feedback", "failed to request channels on bad feedback")

                // Only a request whose type is exactly "negative" still gets its follow-up
                // options, with no channels. For a positive request a failure only logs, so no
                // options appear after the thanks message.
                if (feedbackRequest.type == "negative") {
                    prepareBadFeedbackOption(feedbackRequest, ArrayList())
                }
            }

            override fun getType(): Type = ChannelsList::class.java
        })
    }

    /**
     * Builds a bot message with the submission text and options, injects it, and also injects a
     * separate options element whose timestamp becomes lastOptions.
     */
    private fun prepareBadFeedbackOption(feedbackRequest: FeedbackRequest, options: ArrayList<QuickOption>) {

        StatementResponse(feedbackConfiguration.feedbackSubmissionText, feedbackRequest).apply {

            // Inserted at index 0, so the configured negative options come before the channels.
            // With 2 negative options and 3 channels, the list reads neg1, neg2, ch1, ch2, ch3.
            // The list passed in is changed in place.
            options.addAll(0, feedbackConfiguration.negativeOptions.map { opt ->
                StatementOption(opt.text, "feedback_state", "other", feedbackRequest.statementResponse,
                        FeedbackEvent(Data.BadOption, opt))
            })
            optionsHandler.withQuickOptions(options)
            elementHandler.injectElement(this)
            lastOptions = injectOptions(options, feedbackRequest.statementResponse)
        }
    }

    /**
     * Timestamp of the last options element injected by this controller; clear() does not reset
     * it.
     */
    internal var lastOptions: Long? = null

    /**
     * A null action does nothing. Inside optionAction.apply, the unqualified reason and text refer
     * to the option's own fields.
     */
    private fun onBadOptionSelected(statement: StatementResponse, optionAction: FeedbackConfiguration.NegativeOptionAction?) {

        optionAction?.apply {
            Log.d("feedback", "passing second negative feedback with reason $reason, prevEventId = $prevEventId")

            val request = createFeedbackRequest(statement, "negative", reason)
                    .apply {
                        this.reason = optionAction.reason
                        // Qualified because inside FeedbackRequest.apply the bare name refers to
                        // the request's own prevEventId.
                        prevEventId = this@InstantFeedbackController.prevEventId
                    }

            // Echoes the chosen option as a local outgoing message with status 99, the same status
            // submit gives to the user's statement.
            elementHandler.injectElement(LocalChatElement(statement = OutgoingStatement(text, StatementScope.NanoBotScope), status = 99))

            // only options with an action prompt continue the flow, otherwise feedback is wrapped up
            val continuationBlock: (() -> Unit)? = takeIf { it.actionPrompt != null }?.let { option ->
                { onBadWithAction(option, statement) }
            }

            postRequest(request, OnFeedbackResponse(request, continuationBlock))
        }
    }

    /**
     * The forced unwrap of actionPrompt relies on onBadOptionSelected building this continuation
     * only when the prompt is non-null.
     */
    internal fun onBadWithAction(optionAction: FeedbackConfiguration.NegativeOptionAction, statement: StatementResponse) {

        val incoming = ContentChatElement(ChatElement.IncomingElement, IncomingStatement(optionAction.actionPrompt!!, StatementScope.NanoBotScope))

        // A single option, with empty text when actionOption is null; picking it fires
        // AlertPending with the same option.
        val quickOpts = listOf(StatementOption(optionAction.actionOption ?: "", "feedback_state", "other", statement,
                FeedbackEvent(Data.AlertPending, optionAction)))

        Log.v("feedback", "onBadWithAction: removing options, injecting incoming and injecting options")

        // Removable elements go first, so the earlier option rows disappear before the prompt and
        // its new option are shown.
        clearRemovables()

        elementHandler.injectElement(incoming)
        lastOptions = injectOptions(quickOpts, statement)
    }

    /**
     * From here on isPending() is true, and the next submit() sends the user's text as the final
     * negative feedback.
     */
    private fun alertPending(statement: StatementResponse, optionAction: FeedbackConfiguration.NegativeOptionAction) {

        pendingUserFeedback = mapOf("statement" to statement, "reason" to optionAction.reason)

        clearRemovables()
        elementHandler.injectElement(LocalChatElement(statement = OutgoingStatement(optionAction.actionOption ?: "", StatementScope.NanoBotScope), status = 99))
        elementHandler.injectElement(ContentChatElement(ChatElement.IncomingElement, IncomingStatement(feedbackConfiguration.clarifyBadAnswerPrompt, StatementScope.NanoBotScope)))
    }

    fun isPending() = pendingUserFeedback != null

    /**
     * The statement is optional: with null, nothing is marked, and if feedback is pending a Submit
     * with null text is still sent.
     */
    fun submit(statement: ChatStatement? = null) {

        statement?.let {
            elementHandler.updateStatus(it, 99)
        }

        pendingUserFeedback?.let {
            handleFeedbackAction((it["statement"] as StatementResponse), FeedbackEvent(Data.Submit, statement?.text))
        }
    }

    /**
     * Inner class so that replies reach the controller's own state through onFeedbackResponse. The
     * continuation is forwarded unchanged to both success and error paths.
     */
    inner class OnFeedbackResponse(private val feedbackRequest: FeedbackRequest, private val continuationBlock: (() -> Unit)? = null) : OnDataResponse<ApprovalResponse> {

        override fun onResponse(response: Response<ApprovalResponse>) {

            // Success needs no error, a body, and result true. A body with result false becomes
            // "client_error"; a missing body becomes "Empty response".
            if (response.error == null && response.data != null && response.data!!.result) {
                onFeedbackResponse(feedbackRequest, continuationBlock, response.data?.newEventId, response.error)
            } else {
                onError(response.error
                        ?: NRError(if (response.data == null) "Empty response" else "client_error"))
            }
        }

        override fun onError(error: NRError) {

            Log.e("feedback", "\n\n>>>>>>>>>>>>>>>>>>>>>>\n Failed to post feedback request!: [${error.errorCode}]:${error.reason
                    ?: error.description}\n>>>>>>>>>>>>>>>>>>>>\n")
            onFeedbackResponse(feedbackRequest, continuationBlock, null, error)
        }

        override fun getType(): Type = ApprovalResponse::class.java
    }

    /**
     * firstFeedback must be read before prevEventId is overwritten below; this is how the first
     * post of a round is told apart from follow-ups.
     */
    private fun onFeedbackResponse(feedbackRequest: FeedbackRequest, continuationBlock: (() -> Unit)?, newEventId: String?, error: NRError? = null) {

        val firstFeedback = prevEventId == null

        if (newEventId == null) {

            Log.d("feedback", "feedback request failed")
            onFeedbackError(firstFeedback, error)

        } else {

            registerFeedback(feedbackRequest.articleId, feedbackRequest.type)
            feedbackRequest.statementResponse.feedbackMeta?.feedbackType = feedbackRequest.type
            // Rebuilds the answer's element through the factory, so it shows the feedback type
            // just written into its metadata.
            elementHandler.updateElement(feedbackRequest.statementResponse.sId, ChatElementFactory.create(feedbackRequest.statementResponse))

            prevEventId = newEventId
            Log.d("feedback", "feedback response: feedback passed successfully prevEventId = $newEventId")

            // Only the first success stores the feedback element and reports to onFeedbackResult;
            // follow-up negative posts do neither.
            if (firstFeedback) {
                feedbackElement?.let {
                    elementHandler.storeElement(it)
                }
                onFeedbackResult(null)
            }

            // Without a continuation the round ends with the thanks message. The continuation is
            // optional and only runs after a success.
            continuationBlock?.invoke() ?: run {
                wrapUpFeedback()
            }
        }
    }

    /**
     * A failed first post undoes the selection so the user can choose again. A failed follow-up
     * still ends the round with the thanks message.
     */
    private fun onFeedbackError(firstFeedback: Boolean, error: NRError?) {

        if (firstFeedback) {
            feedbackElement?.run {
                selectedType = null
                elementHandler.updateElement(id, null)

                // The incoming error is changed in place: its old code moves to reason and its
                // code becomes "feedback_error". For example, code "timeout" gives reason
                // "timeout", code "feedback_error".
                onFeedbackResult(error?.apply {
                    reason = errorCode
                    errorCode = "feedback_error"
                } ?: kotlin.run { NRError("feedback_error") })
            }
        } else {
            wrapUpFeedback()
        }
    }

    /**
     * Injects a new options element and returns its timestamp, which callers store in lastOptions.
     */
    internal fun <Opt : QuickOption> injectOptions(options: List<Opt>, statement: StatementResponse) =
            QuickOptionsElement(options, statement).apply {
                run {
                    elementHandler.injectElement(this)
                    Log.v("feedback", "options injected with timestamp: ${this.timestamp()}")
                }
            }
                    .run { timestamp() }

    /**
     * Order matters: removable elements are cleared before the thanks text is injected, and the
     * state is reset last.
     */
    internal fun wrapUpFeedback() {

        clearRemovables()
        elementHandler.injectElement(IncomingStatement(feedbackConfiguration.thanksForFeedbackText, StatementScope.NanoBotScope))
        clear()
    }

    /**
     * Leaves lastOptions and the injected elements alone; only the round's tracking state is
     * reset.
     */
    public fun clear() {

        Log.d("feedback", "feedback data was cleared [feedback element was ${feedbackElement?.statementResponse?.articleId}]")
        pendingUserFeedback = null
        prevEventId = null
        feedbackElement = null
    }

    object Data {

        const val Type = "type"
        const val BadOption = "badOption"
        const val AlertPending = "alertPending"
        const val Submit = "userFeedback"
    }

    /**
     * Reuses the cached element only when its statement has the same timestamp; a new element is
     * returned but not cached here, so handleMessage assigns it.
     */
    internal fun getFeedbackElement(statement: StatementResponse, context: Context? = null): FeedbackElement? {

        return if (!statement.feedbackEnabled) null
        else {
            if (feedbackElement == null || feedbackElement!!.statementResponse.timestamp != statement.timestamp) {

                Log.i("feedback", "new feedback element was created for statement ${statement.articleId}")

                // The statement's own metadata wins; otherwise the registered lookup is used and
                // written back to the metadata. With the default lookup that is "none", which
                // becomes the element's initial selection.
                val feedbackType = statement.feedbackMeta?.feedbackType
                        ?: getRegisteredFeedback(statement.articleId)

                statement.feedbackMeta?.feedbackType = feedbackType
                FeedbackElement(statement, "positive", "negative", feedbackType)
            } else
                feedbackElement
        }
    }

    companion object {

        /**
         * Builds a selection option whose event carries feedback.value as the Type data; a null
         * label becomes empty text.
         */
        fun feedbackSelectionEventOption(feedback: FeedbackOption, statement: StatementResponse) =
                StatementOption(feedback.text ?: "", "feedback_state", "other", statement,
                        FeedbackEvent(Data.Type, feedback.value))
    }

    private fun clearRemovables() {
        elementHandler.removeElements { elem -> elem.isRemovable }
    }

    /**
     * Returns false, changing nothing, when there is no element or no selection; otherwise it
     * removes removable elements, clears the round and returns true.
     */
    public fun stop(): Boolean {

        return when (feedbackElement?.selectedType) {
            null -> false
            else -> {
                clearRemovables()
                clear()
                true
            }
        }
    }
}
