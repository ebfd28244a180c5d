/*
 * Shows one FAQ article. newInstance supplies the article's HTML text, its id, a feedback
 * configuration, a like-view provider and an ArticleDataProvider, and the fragment renders that
 * text in a WebView under a title it fetches. After the activity is created, a like view is added
 * and, when an id is present, the article metadata is fetched; the article's channels fill a
 * horizontal recycler. Link taps, channel picks and errors are reported as events to the
 * EventListener given to setListener. Feedback goes through the data provider, and once it is
 * accepted the channels are fetched again for a positive or negative outcome.
 */
package com.welrolix.convesationui.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.integration.core.ErrorEvent;
import com.integration.core.IncomingElementEvent;
import com.integration.core.UserEvent;
import com.welrolix.convesationui.R;
import com.welrolix.convesationui.abstractViewsAndListeners.NRCustomLikeView;
import com.welrolix.convesationui.abstractViewsAndListeners.OnLikeListener;
import com.welrolix.convesationui.adapter.ChannelListener;
import com.welrolix.convesationui.adapter.ChannelsAdapter;
import com.welrolix.convesationui.structure.providers.FeedbackUiProvider;
import com.welrolix.convesationui.structure.providers.QuickOptionUIProvider;
import com.welrolix.nanoengine.FeedbackConfiguration;
import com.welrolix.nanoengine.LinkedArticleHandler;
import com.welrolix.nanoengine.model.ChannelsList;
import com.welrolix.nanoengine.model.ChatChannel;
import com.welrolix.nanoengine.model.NRChannel;
import com.welrolix.nanoengine.model.NRFaqResponse;
import com.welrolix.nanoengine.model.conversation.statement.IncomingStatement;
import com.welrolix.sdkcore.utils.AsyncDataProvider;
import com.welrolix.sdkcore.utils.Completion;
import com.welrolix.sdkcore.utils.DataStructure;
import com.welrolix.sdkcore.utils.EventListener;
import com.welrolix.sdkcore.utils.NRError;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.functions.Function0;

/**
 * The adapter is created only after the article loads, while the like view exists from
 * onActivityCreated, so feedback can arrive before there are any channels.
 */
public class NRArticleFragment extends Fragment {

    public static final String TAG = "articleFragment";
    public static final int ARTICLE_REQUEST_CODE = 1555;

    private static final String ARG_ARTICLE_ID = "articleId";
    private static final String ARTICLE_TEXT = "articleText";

    /**
     * CSS placed before the body so that tables use a fixed layout, span at least the full width,
     * and draw thin borders on the table, its tbody and its cells.
     */
    private final String STYLE_TO_HANDLE_TABLES = "<style>" +
            "table{table-layout: fixed;max-width: none;width: auto;min-width: 100%;border: solid thin;}" +
            "td {border: solid thin}" +
            "tbody {" +
            "border: solid thin;" +
            "}" +
            "</style>";

    private WebView webView;
    private TextView titleTextView;
    private ProgressBar progressBar;
    private LinearLayout articleLayout;
    private ViewGroup likeContainer;
    private RecyclerView channelingRecycler;
    private NRCustomLikeView likeView;
    private ChannelsAdapter channelingAdapter;
    /**
     * Metadata from getArticle; only its title and channels are shown, because the body comes from
     * articleText.
     */
    private NRFaqResponse article;

    private String articleId;
    private String articleText;
    private String title;

    private FeedbackConfiguration feedbackConfig;
    private FeedbackUiProvider uiProvider;
    private ArticleDataProvider dataProvider;
    /**
     * Receives every user_action and error event; while it is null, events are dropped and channel
     * picks do nothing.
     */
    private EventListener listener;

    public NRArticleFragment() {
    }

    /**
     * Arguments are stored in fields, not in the arguments bundle. The fragment is retained, so a
     * rotation keeps them.
     */
    public static NRArticleFragment newInstance(String articleText,
                                                String articleId,
                                                FeedbackConfiguration feedbackConfig,
                                                FeedbackUiProvider uiProvider,
                                                ArticleDataProvider dataProvider) {

        NRArticleFragment fragment = new NRArticleFragment();
        fragment.articleId = articleId;
        fragment.articleText = articleText;
        fragment.feedbackConfig = feedbackConfig;
        fragment.uiProvider = uiProvider;
        fragment.dataProvider = dataProvider;
        fragment.setRetainInstance(true);
        return fragment;
    }

    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // When a bundle is set, its values override the fields from newInstance; a missing id
        // becomes null, which skips the fetch in onActivityCreated.
        if (getArguments() != null) {
            articleId = getArguments().getString(ARG_ARTICLE_ID, null);
            articleText = getArguments().getString(ARTICLE_TEXT);
        }

        View view = inflater.inflate(R.layout.fragment_article, container, false);

        titleTextView = view.findViewById(R.id.fragment_article_title);
        webView = view.findViewById(R.id.fragment_article_webview);
        channelingRecycler = view.findViewById(R.id.fragment_article_channeling_recycler);
        progressBar = view.findViewById(R.id.fragment_article_progressbar);
        articleLayout = view.findViewById(R.id.fragment_article_body);
        likeContainer = view.findViewById(R.id.fragment_article_feedbackLayout_container);

        // The client and the layout manager are set before any data exists, so
        // updateArticleDisplay only loads content and sets the adapter.
        initWebView();
        initChannelsRecycler();

        return view;
    }

    private void initChannelsRecycler() {

        // With animations off and a fixed size, a later setChannels swaps the items without
        // animating them or resizing the recycler.
        channelingRecycler.setItemAnimator(null);
        channelingRecycler.setHasFixedSize(true);
        channelingRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
    }

    private void initWebView() {

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                // The body stays hidden until the WebView finishes the page, and then it replaces
                // the progress bar.
                progressBar.setVisibility(View.GONE);
                articleLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Links carrying the LinkedArticle prefix open another article; any other URL,
                // null included, is reported as link_clicked.
                if (url != null && url.startsWith(LinkedArticleHandler.LinkedArticle)) {

                    // The id is the text after the last slash, so "nanoreplinkid://123" gives "123".
                    // Only an all-digit id closes this fragment and raises open_article.
                    String itemId = url.substring(url.lastIndexOf('/') + 1, url.length());

                    // A non-digit id is ignored, so nothing is reported and the fragment stays
                    // open.
                    if (TextUtils.isDigitsOnly(itemId)) {
                        // This fragment is popped before open_article is raised.
                        popBack();
                        if (listener != null) {
                            listener.handleEvent("user_action", new UserEvent("open_article", itemId));
                        }
                    }

                } else {

                    if (listener != null) {
                        listener.handleEvent("user_action", new UserEvent("link_clicked", url));
                    }
                }

                // Returning true for every URL keeps the WebView from navigating itself, and the
                // listener decides what a tap does.
                return true;
            }
        });
    }

    private void getArticle() {

        // The fetch is asynchronous, so the completion may run after the fragment has left, and
        // the check on getContext below covers that case.
        dataProvider.provide(articleId, new Completion<DataStructure<NRFaqResponse>>() {
            @Override
            public void onComplete(DataStructure<NRFaqResponse> result) {
                NRError error = result.getError();
                if (error != null) {
                    // A failed fetch reports the error and also pops the fragment, so the article
                    // screen closes.
                    onError(error, true);
                    return;
                }

                article = result.getData();
                // initialize gets the requested id before any field of the article is read.
                article.initialize(articleId);

                // Without a context the fragment is detached and its views may be gone, so the
                // article is stored but nothing is drawn.
                if (getContext() != null) {
                    updateArticleDisplay();
                }
            }
        });
    }

    private void updateArticleDisplay() {

        // A null title leaves the layout's own text in place.
        title = article.getTitle();

        if (title != null) {
            titleTextView.setText(title);
        }

        // A null articleText is concatenated as the text "null".
        final String htmlFormattedData = "<html>" + STYLE_TO_HANDLE_TABLES + "<body>" + articleText + "</body></html>";

        // updateLinkedArticles transforms the HTML before it loads; links that then start with the
        // LinkedArticle prefix are caught by the client above.
        String articleHtmlFormattedData = LinkedArticleHandler.updateLinkedArticles(htmlFormattedData);
        // The markup is passed as a string with an explicit MIME type and encoding, and no base
        // URL.
        webView.loadData(articleHtmlFormattedData, "text/html", "UTF-8");

        List<NRChannel> articleChannels = article.getChannels();

        // The statement wraps the article text so that channel selections are reported against
        // it. An article without channels gets an empty adapter, which the channels given after
        // feedback fill.
        ChannelHandler channelHandler = new ChannelHandler(listener, new IncomingStatement(articleText), new Function0<Void>() {
            @Override
            public Void invoke() {

                // Dismissing pops this fragment off the back stack; ChannelHandler calls it only
                // for a chat channel.
                popBack();
                return null;

            }
        });

        // Articles without channels get an empty list, so channelingAdapter is never null once the
        // article has loaded.
        channelingAdapter = new ChannelsAdapter(articleChannels != null ? articleChannels : Collections.<NRChannel>emptyList(), new QuickOptionUIProvider(), channelHandler);
        channelingRecycler.setAdapter(channelingAdapter);
    }


    /**
     * The listener is the one captured when the article loaded, so a later call to setListener
     * does not reach channel picks.
     */
    private static class ChannelHandler implements ChannelListener {

        private IncomingStatement incomingStatement;
        private EventListener listener;
        private final Function0<Void> dismiss;

        ChannelHandler(EventListener listener, IncomingStatement incomingStatement, Function0<Void> dismiss) {

            this.listener = listener;
            this.incomingStatement = incomingStatement;
            this.dismiss = dismiss;
        }

        @Override
        public void onChannelSelected(NRChannel channel) {

            // With no listener, nothing is reported and a chat channel does not close the article
            // either.
            if (listener != null) {

                listener.handleEvent("user_action",
                        new IncomingElementEvent(incomingStatement, "option_selection", channel));

                // Only a ChatChannel closes the article; any other channel leaves it open after
                // the event.
                if (channel instanceof ChatChannel) {
                    dismiss.invoke();
                }
            }
        }
    }

    /**
     * Fetch failures pass true and close the article, while feedback failures pass false and keep
     * it open.
     */
    private void onError(NRError error, boolean popBack) {

        if (listener != null) {
            listener.handleEvent("error", new ErrorEvent(error, null));
        }

        if (popBack) {
            popBack();
        }
    }

    /**
     * The fragment manager is null while the fragment is detached, and then nothing is popped.
     */
    private void popBack() {

        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The like view is built after the views exist and before the fetch, so it does not wait
        // for the article.
        createLikeView();

        // Without an id there is no fetch, so no title, body or channels are loaded.
        if (articleId != null)
            getArticle();
    }

    private void createLikeView() {

        likeView = uiProvider.getCustomLikeView(getContext(), feedbackConfig);
        // The handler keeps the id that is current at this point.
        likeView.setListener(new FeedbackHandler(this, articleId));

        likeContainer.addView(likeView);
    }

    /**
     * Turns like and dislike clicks into feedback submissions and channel refreshes; each step
     * first re-reads the fragment and stops if it is gone.
     */
    private static class FeedbackHandler implements OnLikeListener{

        private String articleId;
        /**
         * A weak reference, so pending feedback callbacks do not keep the fragment alive. Read it
         * through fragment().
         */
        private WeakReference<NRArticleFragment> fragmentRef;

        FeedbackHandler(@NonNull NRArticleFragment nrArticleFragment, String articleId){
            this.fragmentRef = new WeakReference<>(nrArticleFragment);
            this.articleId = articleId;
        }

        /**
         * The fragment, or null once it is gone or detached: what comes for it then is dropped.
         */
        private NRArticleFragment fragment() {
            NRArticleFragment fragment = fragmentRef.get();
            return fragment != null && fragment.isAdded() ? fragment : null;
        }

        @Override
        public void onLikeClicked(NRCustomLikeView likeView, boolean isLike) {

            NRArticleFragment fragment = fragment();
            if (fragment == null) {
                return;
            }

            if (isLike) {
                // A like submits action "1" at once, with no text.
                submitFeedback("1", null);

            } else {
                // dislike clicked

                if(likeView.shouldOpenDialog()) {

                    // When the like view asks for a dialog, the dialog supplies the action and
                    // text; cancelling it fetches the negative channels without submitting
                    // anything.
                    FragmentManager supportFragmentManager = fragment.getFragmentManager();
                    if (supportFragmentManager != null) {

                        NRNegativeFeedbackDialog dialog = NRNegativeFeedbackDialog.create(fragment.uiProvider.getNegativeFeedbackDialogLayout(), fragment.feedbackConfig);
                        dialog.setListener(new NRNegativeFeedbackDialog.FeedbackDialogListener() {

                            @Override
                            public void onNegativeFeedback(String feedback, String action) {
                                submitFeedback(action, feedback);
                            }

                            @Override
                            public void onCancelNegativeFeedback() {
                                updateChannels(false);
                            }
                        });

                        dialog.show(supportFragmentManager, "dialog");
                        return; // waiting for dismiss/send to update channels
                    }
                }

                // A dislike with no dialog, or with no fragment manager to show one, submits
                // action "2" with no text.
                submitFeedback("2", null);
            }
        }

        private void submitFeedback(final String action, String feedback) {

            NRArticleFragment fragment = fragment();
            if (fragment == null) {
                return;
            }
            // The completion re-reads the fragment because it may run after the fragment has gone.
            fragment.dataProvider.submitFeedback(articleId, action, feedback, new Completion<DataStructure<Boolean>>() {
                @Override
                public void onComplete(DataStructure<Boolean> result) {

                    NRArticleFragment fragment = fragment();
                    if (fragment == null) {
                        return;
                    }
                    final NRError error = result.getError();

                    if(error == null) {

                        fragment.likeView.feedbackSubmitted();
                        // Only action "1" counts as positive, so any other action from the dialog
                        // fetches the negative channels.
                        updateChannels(action.equals("1"));

                    } else {
                        Log.d("FeedbackError", fragment.getString(R.string.feedbackSubmitError));

                        // The provider's code becomes the reason and the code becomes
                        // feedback_error, so a code X ends up as reason X under code
                        // feedback_error.
                        error.setReason(error.getErrorCode());
                        error.setErrorCode("feedback_error");

                        fragment.onError(error, false);
                    }
                }
            });
        }

        /**
         * Fetches the channels for the given outcome and replaces the adapter's list; a null list
         * keeps the current channels.
         */
        private void updateChannels(boolean isPositiveFeedback) {

            NRArticleFragment fragment = fragment();
            if (fragment == null) {
                return;
            }
            fragment.dataProvider.provideChannels(articleId, isPositiveFeedback, new Completion<DataStructure<ChannelsList>>() {
                @Override
                public void onComplete(DataStructure<ChannelsList> result) {

                    NRArticleFragment fragment = fragment();
                    if (fragment == null) {
                        return;
                    }
                    if (result.getError() == null) {
                        List<NRChannel> channels = result.getData().getChannels();
                        if (channels != null) {
                            fragment.channelingAdapter.setChannels(channels);
                        }

                    } else {

                        Log.d("FeedbackError", fragment.getString(R.string.feedbackSubmitError));

                        NRError error = result.getError();
                        // Same rewrite as for a failed submission, again without closing the
                        // article.
                        error.setReason(error.getErrorCode());
                        error.setErrorCode("feedback_error");
                        fragment.onError(error, false);
                    }
                }
            });

        }


    }

    /**
     * provide fetches an article by id; the two calls below send feedback and fetch channels, and
     * each answer's DataStructure is checked for an error before its data is read.
     */
    public interface ArticleDataProvider extends AsyncDataProvider<String, DataStructure<NRFaqResponse>> {

        void submitFeedback(String articleId, String action, String feedback, Completion<DataStructure<Boolean>> completion);
        void provideChannels(String articleId, boolean isPositiveFeedback, Completion<DataStructure<ChannelsList>> completion);
    }
}
