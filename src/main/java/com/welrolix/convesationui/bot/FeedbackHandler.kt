/*
 * Decides, for each bot statement response, whether the answer may carry inline feedback controls
 * or should instead trigger a delayed feedback request. onResponse first tags the response with
 * FeedbackMeta through canCreateInstantFeedback. Only when that check returns false and timed
 * feedback is allowed does it schedule a job. After the configured number of seconds, that job
 * calls requestFeedbackResponse with the internal callback, which forwards a non-empty result to
 * the weakly held listener as a "message" event. postedFeedbacks remembers a feedback type per
 * article id, and destruct clears it along with the job and the listener.
 */
package com.welrolix.convesationui.bot

import android.util.Log
import com.integration.core.MessageEvent
import com.welrolix.convesationui.structure.UiConfigurations
import com.welrolix.nanoengine.TasksExecutor
import com.welrolix.nanoengine.model.configuration.FeedbackFtr
import com.welrolix.nanoengine.model.conversation.FeedbackRequest
import com.welrolix.nanoengine.model.conversation.statement.ArticleMeta
import com.welrolix.nanoengine.model.conversation.statement.FeedbackMeta
import com.welrolix.nanoengine.model.conversation.statement.OnStatementResponse
import com.welrolix.nanoengine.model.conversation.statement.PostbackRequest
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.sdkcore.utils.EventListener
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.network.Response
import com.welrolix.sdkcore.utils.weakRef
import kotlinx.coroutines.Job
import java.lang.ref.WeakReference
import kotlin.math.min

class FeedbackHandler {

    /**
     * When null, the UiConfigurations feature defaults decide both enabling and the timeout.
     */
    var feedbackConfig: FeedbackFtr? = null
    /**
     * Held weakly so this handler does not keep the listener alive; reads return null once it has
     * been collected.
     */
    private var wListener: WeakReference<EventListener>? = null

    var listener: EventListener?
        get() = wListener?.get()
        set(value) {
            wListener = value?.weakRef()
        }

    /**
     * Callers must replace this; the default only logs, so a scheduled timed feedback produces
     * nothing until it is set.
     */
    var requestFeedbackResponse: (OnStatementResponse) -> Unit =
        {
            Log.i(
                "FeedbackHandler",
                "Dummy method for feedback response creation"
            )
        }

    /**
     * At most one pending timed request exists, because createFeedbackJob cancels the previous one
     * before scheduling.
     */
    private var feedbackJob: Job? = null

    private var feedbackResponse: OnStatementResponse = object : OnStatementResponse {
        override fun onResponse(response: Response<StatementResponse>) {

            // Null or empty data is routed to onError, so only real content reaches the listener,
            // tagged with responseType "feedbackResponse".
            response.data?.takeIf { !it.isEmpty() }?.apply {
                responseType = "feedbackResponse"
                listener?.handleEvent("message", MessageEvent(this))
                    ?: Log.w(
                        "FeedbackHandler",
                        ">> listener was not provided. Timed Feedback response can't be displayed!!"
                    )
            } ?: onError(NRError.emptyError())
        }

        override fun onError(error: NRError) {
            Log.e(
                "FeedbackHandler",
                "Failed to create timed feedback response: " +
                        "\nerrorCode = ${error.errorCode}, " +
                        "\nreason = ${error.reason}," +
                        "\ndescription = ${error.description}"
            )
        }
    }

    /**
     * Keyed by article id; registering again for the same article overwrites the earlier type.
     */
    private val postedFeedbacks = HashMap<Long, String>()

    fun onResponse(statementResponse: StatementResponse) {

        // canCreateInstantFeedback runs first and sets feedbackMeta on the response as a side
        // effect, so the meta is written even when timed feedback is disabled.
        if (!canCreateInstantFeedback(statementResponse) && canCreateTimedFeedback(statementResponse)) {
            createFeedbackJob()
        }
    }

    private fun canCreateTimedFeedback(statementResponse: StatementResponse): Boolean {
        val statementRequest = statementResponse.statementRequest

        // Example: with no config, the default enabled, and a PostbackRequest of kind "feedback",
        // this yields false, so a feedback postback never schedules another timed prompt.
        return ((feedbackConfig?.isTimedFeedbackEnabled()
                ?: UiConfigurations.FeaturesDefaults.isEnabled("TimedFeedback"))
                && (statementRequest !is PostbackRequest || statementRequest.kind != "feedback"))
    }

    private fun canCreateInstantFeedback(statementResponse: StatementResponse): Boolean {
        val feedback = postedFeedbacks[statementResponse.articleId]

        val log = if (feedback != null) {
            "feedback already posted for ${statementResponse.articleId} of type $feedback"
        } else {
            "feedback was not posted for ${statementResponse.articleId}"
        }
        Log.v("feedback", "canCreateInstantFeedback: $log")

        // The meta pairs the candidate flag with any previously posted type, which is null when
        // nothing was registered for this article.
        statementResponse.feedbackMeta = FeedbackMeta(isFeedbackCandidate(statementResponse), feedback)

        Log.v("feedback", "canCreateInstantFeedback: feedback enabled is ${statementResponse.feedbackEnabled}")

        return statementResponse.feedbackEnabled
    }

    private fun isFeedbackCandidate(statementResponse: StatementResponse): Boolean {

        if (feedbackConfig?.isInstantFeedbackEnabled()
                ?: UiConfigurations.FeaturesDefaults.isEnabled("InstantFeedback")) {

            // Responses to a FeedbackRequest are excluded here, and an article id of 0 is rejected
            // below.
            val responseStatement = statementResponse.takeIf { it.statementRequest !is FeedbackRequest }

            if (responseStatement != null && responseStatement.articleId != 0L &&
                (responseStatement.articleMeta?.hasVisibility(2)
                    ?: ArticleMeta.ArticleVisibility.hasVisibility(255, 2))) {
                return true
            }
        }
        return false
    }

    private fun cancelFeedbackJob() {
        feedbackJob?.apply {
            if (isActive) {
                cancel()
            }
        }
    }

    private fun createFeedbackJob() {

        cancelFeedbackJob()

        // The timeout is in seconds and is turned into milliseconds, so 30 becomes 30000; a
        // non-numeric default would throw on the Number cast.
        val feedbackTimeout =
            (feedbackConfig?.getTimeout()?.toLong()
                ?: (UiConfigurations.FeaturesDefaults.getDefault<Any>("TimedFeedbackTimeout") as Number).toLong()) * 1000

        feedbackJob = TasksExecutor.Exec.executeRunnable(
            Runnable { requestFeedbackResponse.invoke(feedbackResponse) },
            feedbackTimeout,
            true
        )
    }

    /**
     * Afterwards the listener is cleared and requestFeedbackResponse is a no-op, so a job that
     * still fires has no effect.
     */
    fun destruct() {
        cancel()
        postedFeedbacks.clear()
        wListener?.clear()
        requestFeedbackResponse = {}
    }

    fun cancel() {
        cancelFeedbackJob()
    }

    fun registerFeedback(articleId: Long, feedbackType: String) {
        Log.d(
            "feedback",
            "registerFeedback: registering feedback for $articleId of type $feedbackType"
        )
        postedFeedbacks[articleId] = feedbackType
    }

    fun getRegisteredFeedback(articleId: Long): String? {
        return postedFeedbacks[articleId]
    }

}

/**
 * Returns at most the first 30 characters; shorter texts are returned whole.
 */
fun getTextStart(statement: StatementResponse): String =
    statement.text.substring(0, min(statement.text.length, 30))
