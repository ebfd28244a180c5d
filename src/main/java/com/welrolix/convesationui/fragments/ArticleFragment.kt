/*
 * Shows an article or a channeled statement response in a fragment. A WebView renders the HTML
 * body, a horizontal RecyclerView lists channels, and an optional feedback view fills a container.
 * When the view is created, the activity-scoped view model's articleResponse picks the path. An
 * article is fetched again by id through onPostRequestCall, while any other response is wrapped as
 * it is, and both paths end in updateArticleDisplay. Link taps, channel selections and feedback
 * choices are reported as events, and several of them pop the fragment off the back stack. Views
 * are looked up by id on each use, so most methods need the fragment's view to exist.
 */
package com.welrolix.convesationui.fragments

import android.annotation.TargetApi
import android.arch.lifecycle.ViewModelProvider
import android.arch.lifecycle.ViewModelProviders
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.integration.core.IncomingElementEvent
import com.integration.core.MessageEvent
import com.integration.core.UserEvent
import com.welrolix.convesationui.R
import com.welrolix.convesationui.adapter.ChannelListener
import com.welrolix.convesationui.adapter.ChannelsAdapter
import com.welrolix.convesationui.bot.InstantFeedbackController
import com.welrolix.convesationui.structure.UiConfigurations
import com.welrolix.convesationui.structure.elements.FeedbackElement
import com.welrolix.convesationui.structure.feedback.FeedbackOption
import com.welrolix.convesationui.structure.feedback.FeedbackUIAdapter
import com.welrolix.convesationui.structure.feedback.FeedbackViewHolder
import com.welrolix.nanoengine.LinkedArticleHandler
import com.welrolix.nanoengine.model.ChannelsList
import com.welrolix.nanoengine.model.ChatChannel
import com.welrolix.nanoengine.model.NRChannel
import com.welrolix.nanoengine.model.conversation.statement.ArticleRequest
import com.welrolix.nanoengine.model.conversation.statement.IncomingStatement
import com.welrolix.nanoengine.model.conversation.statement.OnStatementResponse
import com.welrolix.nanoengine.model.conversation.statement.StatementResponse
import com.welrolix.nanoengine.model.conversation.statement.getChannels
import com.welrolix.sdkcore.model.StatementScope
import com.welrolix.sdkcore.utils.EventListener
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.SystemUtil

internal class ArticleFragment : Fragment() {

    /**
     * Resolved on first access from whatever viewModelProvider returns at that moment, so
     * replacing viewModelProvider only takes effect before the first read.
     */
    internal val articleViewModel: ArticleViewModel by lazy {
        viewModelProvider().get(ArticleViewModel::class.java)
    }

    /**
     * The default is scoped to the host activity, so the fragment must be attached when
     * articleViewModel is first read; being a var, it can be swapped for another provider.
     */
    var viewModelProvider : () -> ViewModelProvider = { ViewModelProviders.of(activity!!)}

    private var feedbackHolder: FeedbackViewHolder? = null

    private var channelingAdapter: ChannelsAdapter? = null

    /**
     * Set to an ArticleEventListener only when a feedback element is shown, then handed to the
     * feedback listener.
     */
    var listener: EventListener? = null

    companion object {

        @JvmStatic
        fun create(): ArticleFragment = ArticleFragment()

        /**
         * Prepended to every article body so tables span at least the full width, with thin
         * borders on tables, cells and table bodies.
         */
        const val STYLE_TO_HANDLE_TABLES =
                "<style>table{" +
                        "table-layout: fixed;" +
                        "max-width: none;" +
                        "width: auto;" +
                        "min-width: 100%;" +
                        "border: solid thin;" +
                        "}td {border: solid thin}" +
                        "tbody {border: solid thin;}" +
                        "</style>"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.article_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both views must be set up before any display update, because updateArticleDisplay loads
        // into the WebView and sets the recycler's adapter.
        initWebView()
        initChannelsRecycler()

        // With no stored response nothing is loaded or displayed.
        articleViewModel.articleResponse?.let {

            if (articleViewModel.isArticle) {
                fetchArticle(it.articleId)
            } else {
                updateArticleDisplay(ChanneledResponse(it))
            }
        }
    }

    private fun fetchArticle(articleId: Long) {
        articleViewModel.onPostRequestCall(ArticleRequest(articleId), object : OnStatementResponse {
            override fun onResponse(response: StatementResponse) {
                // When the stored response has text, it replaces the text of the fetched response
                // before display.
                articleViewModel.articleResponse?.text?.let{
                    response.text = it
                }
                // Channels come from the fetched response's quick options; with no quick options
                // the channels are null and no channel adapter is set.
                updateArticleDisplay(ChanneledResponse(response,response.quickOptions?.getChannels()))
            }

            override fun onError(error: NRError) {
                Log.e("readmore", "Failed to get article data. Using provided response data instead")
                // On failure the stored response is shown with an empty channels list, so no
                // channel adapter is set; the !! holds because fetchArticle is only called inside
                // the non-null let block.
                updateArticleDisplay(ChanneledResponse(articleViewModel.articleResponse!!, ChannelsList()))
            }
        })
    }

    private fun initChannelsRecycler() {
        view!!.findViewById<RecyclerView>(R.id.article_channeling).run {
            itemAnimator = null
            setHasFixedSize(true)
            // Channels scroll horizontally in a single row.
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        }
    }

    private fun initWebView() {
        view!!.findViewById<WebView>(R.id.article_webview).run {

            webViewClient = object : WebViewClient() {

                override fun onPageFinished(view: WebView, url: String) {
                    // The page can finish loading after the fragment has been removed; otherwise
                    // loading ends by hiding the progress bar and showing the article body.
                    if (!isAdded) {
                        return
                    }

                    Log.d("readmore", "onPageFinished: webView loaded")
                    (this@ArticleFragment.view!!.findViewById<ProgressBar>(R.id.article_progressbar))?.visibility = View.GONE
                    (this@ArticleFragment.view!!.findViewById<ConstraintLayout>(R.id.article_body))?.visibility = View.VISIBLE
                }

                // The request-based overload and the URL-string overload both pass the URL as a
                // string to shouldOverrideUrl.
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest?): Boolean {
                    return shouldOverrideUrl(view,request?.url?.toString() )
                }

                override fun shouldOverrideUrlLoading(view: WebView, url: String?) = shouldOverrideUrl(view, url)

                // Linked article urls open the linked article, any other url is reported as clicked
                private fun shouldOverrideUrl(view: WebView, url: String?) : Boolean {
                    if (url?.startsWith("nanoreplinkid") == true) {
                        // The id is everything after the last slash, so a URL ending in /42 gives
                        // 42; an id containing non-digits is ignored, but the load is still
                        // blocked.
                        val linkedArticleId = url.substring(url.lastIndexOf('/') + 1, url.length)
                        if (TextUtils.isDigitsOnly(linkedArticleId)) {
                            // The fragment is popped before the linked_article event is sent in
                            // NanoBot scope.
                            popBack()
                            articleViewModel.onEventCall(UserEvent("linked_article", linkedArticleId.toLong(), StatementScope.NanoBotScope))
                        }
                        return true
                    } else {
                        // A null url also lands here and is passed to the event unchanged.
                        articleViewModel.onEventCall(UserEvent("link_clicked", url))
                    }
                    // Both branches return true, so the WebView itself never navigates to a tapped
                    // URL.
                    return true
                }
            }
        }
    }

    private fun updateArticleDisplay(article: Article) {
        // A response can arrive after the fragment has been removed; in that case nothing is
        // updated.
        if (!isAdded) {
            return
        }


        // A null title hides the title view instead of showing it empty.
        article.title?.let {
           view!!.findViewById<AppCompatTextView>(R.id.article_title).text = it
            view!!.findViewById<AppCompatTextView>(R.id.article_title).visibility = View.VISIBLE
        } ?: run {
            view!!.findViewById<AppCompatTextView>(R.id.article_title).visibility = View.GONE
        }


        // A null body leaves the WebView as it was.
        article.body?.let { articleBody ->

            var htmlData =
                    "<!DOCTYPE html>" +
                    STYLE_TO_HANDLE_TABLES +
                    "<body>" + articleBody + "</body>" +
                    "</html>"

            htmlData = LinkedArticleHandler.updateLinkedArticles(htmlData)

            // Above API 18, loadDataWithBaseURL is used with a null base URL; older versions fall
            // back to loadData with the same HTML and encoding.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                view!!.findViewById<WebView>(R.id.article_webview).loadDataWithBaseURL(null, htmlData, "text/html; charset=utf-8", "UTF-8", null)
            } else {
                view!!.findViewById<WebView>(R.id.article_webview).loadData(htmlData, "text/html; charset=utf-8", "UTF-8")
            }
        }

        // A null or empty channel list leaves the recycler's adapter as it was.
        article.channels?.takeUnless { it.channels.isNullOrEmpty() }?.let { channelsList ->

            ChannelHandler(articleViewModel, articleViewModel.articleResponse!!) {
                popBack()
            }.also {
                channelingAdapter = ChannelsAdapter(channelsList.channels, articleViewModel.optionsUIProvider, it)
            }

            view!!.findViewById<RecyclerView>(R.id.article_channeling).adapter = channelingAdapter
        }

        // Feedback is handled on every display update, whether or not a body or channels were
        // shown.
        handleFeedbackDisplay()
    }

    private fun handleFeedbackDisplay() {

        // Without a feedback element the container is hidden; with one, a view is built, wrapped
        // in a holder and bound.
        articleViewModel.feedbackElement?.let { element ->

            listener = ArticleEventListener(this)

            // The configured feedback type takes priority; otherwise the
            // InstantFeedbackDisplayType default is used, which must exist and be numeric or this
            // line throws.
            val feedbackDisplay = articleViewModel.feedbackConfig?.type
                    ?: (UiConfigurations.FeaturesDefaults.getDefault<Any>("InstantFeedbackDisplayType")!! as Number).toInt()

            // This is null when there is no context or no generateFeedbackView factory, and the
            // holder and listener then receive a null view.
            val feedbackView = fetchFeedbackView(element, feedbackDisplay)
            // The controller lets the holder read the fragment's feedback configuration.
            feedbackHolder = FeedbackViewHolder(feedbackView, ArticleUIElementController(context!!, this))

            Log.d("feedback", "updateArticleDisplay: setting listener on element ${element.statementResponse.articleId}")
            feedbackHolder?.feedbackListener = ArticleFeedbackListener(element, feedbackView, listener) {
                popBack()
            }

            feedbackHolder?.bind(element, 0, 0)
            view!!.findViewById<FrameLayout>(R.id.fb_container).visibility = View.VISIBLE
        } ?: view!!.findViewById<FrameLayout>(R.id.fb_container).apply { visibility = View.GONE }

    }

    /**
     * Reports a chosen feedback option and then closes the article.
     */
    private class ArticleFeedbackListener(feedbackElement: FeedbackElement, feedbackUIAdapter: FeedbackUIAdapter?, eventListener: EventListener?, private val dismiss : () -> Unit) : FeedbackViewHolder.FeedbackListenerHolder(feedbackElement, feedbackUIAdapter, eventListener) {

        override fun onFeedback(feedback: FeedbackOption?) {

            // A null option is only logged, so nothing is sent and the fragment stays open.
            feedback?.run {

                // The selection is stored on the element before the event is built.
                feedbackElement.selectedType = value
                Log.d("feedback", "onFeedback: passing feedback of type $value for ${feedbackElement.statementResponse.articleId}}")
                val feedbackEvent = UserEvent("feedback", InstantFeedbackController.feedbackSelectionEventOption(feedback, feedbackElement.statementResponse), feedbackElement.scope)

                // If feedback metadata exists and is not pending, the response gets a fresh
                // timestamp and is sent as a message event, with the user_action sent in its
                // callback; if metadata is missing or pending, only the user_action is sent.
                feedbackElement.statementResponse.feedbackMeta?.takeUnless { it.pendingFeedback }?.also {
                    controller?.handleEvent("message", MessageEvent(feedbackElement.statementResponse.apply { timestamp = SystemUtil.generateTimestamp() }) {
                        controller!!.handleEvent("user_action", feedbackEvent)
                    })
                } ?: controller?.handleEvent("user_action", feedbackEvent)
                // The fragment is dismissed right after dispatch, whichever branch ran.
                dismiss()
            } ?: Log.e("feedback", "onFeedback: feedbackOption is null")
        }
    }

    /**
     * Reports each selected channel to the view model as an option_selection event on the stored
     * statement.
     */
    private class ChannelHandler(private val articleModel: ArticleViewModel, private val incomingStatement: IncomingStatement, private val onDismiss : () -> Unit) : ChannelListener {

        override fun onChannelSelected(channel: NRChannel) {
            articleModel.onEventCall(IncomingElementEvent(incomingStatement, "option_selection", channel))

            (channel as? ChatChannel)?.let {
                // Only chat channels close the article; other channels leave it open.
                onDismiss()
            }
        }
    }

    /**
     * Returns null without a context; otherwise it asks the view model's factory for a view and
     * adds it to the feedback container, so each call adds another child.
     */
    private fun fetchFeedbackView(feedbackElement: FeedbackElement, feedbackDisplayType: Int): FeedbackUIAdapter? = context?.let {

            articleViewModel.generateFeedbackView?.invoke(context!!, feedbackDisplayType)?.also {
                view!!.findViewById<FrameLayout>(R.id.fb_container).addView(it.getView())
            }
    }

    internal fun popBack() {
        // Does nothing when the fragment has no fragment manager.
        fragmentManager?.popBackStack()
    }
}
