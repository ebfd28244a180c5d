/*
 * Hosts an AutocompleteView for a bot conversation and keeps its typed text and dropdown
 * visibility in a ViewModel shared with the activity, so both survive pause, resume and
 * recreation. onActivityCreated either starts a conversation, whose listener later calls
 * onConversationReady on the main thread, or calls onConversationReady directly when a session
 * exists. onConversationReady attaches the suggestion provider and seeds the opening query only
 * when nothing was saved. Picked SpannedArticle items go to the ViewModel together with getArticle
 * as their fetch callback, and errors go to dispatchError. onPause and onResume call the save and
 * restore methods themselves, outside the framework's own calls.
 */
package com.welrolix.convesationui.views.autocomplete

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.res.Configuration
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Spannable
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.providers.AutocompleteBot
import com.welrolix.convesationui.structure.providers.AutocompleteProvider
import com.welrolix.convesationui.structure.providers.SpannedArticle
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.nanoengine.bot.BotChat
import com.welrolix.nanoengine.bot.BotChatListener
import com.welrolix.nanoengine.model.ArticleFetchResult
import com.welrolix.nanoengine.model.ArticleResponse
import com.welrolix.nanoengine.model.conversation.SessionInfo
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.isPortraitMode
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response
import com.welrolix.sdkcore.utils.runMain

/** The fragment's view; this support library's Fragment has no requireView of its own. */
private fun Fragment.requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

class BotAutocompleteFragment : Fragment() {

    // Scoped to the activity, so the same instance outlives this fragment's recreation; reading it
    // while detached throws NullPointerException.
    internal val botViewModel by lazy {
        (activity?.let {
            ViewModelProviders.of(it)
        } ?: throw NullPointerException())[
                BotCompletionViewModel::class.java]}

    internal val botChat
        get() = botViewModel.botChat

    private var isPortraitMode = true

    override fun onSaveInstanceState(outState: Bundle) {

        // State lives in the ViewModel's bundle, not in outState; once created it stays non-null,
        // which later stops onConversationReady from reseeding the opening query.
        botViewModel.savedState = botViewModel.savedState ?: Bundle()
        // Nothing is written while isStateSaved is true, so only calls made before that point,
        // such as the one from onPause, update the bundle.
        botViewModel.savedState?.takeIf { !isStateSaved }?.run {

            Log.d("autocomplete", "frag onSaveInstanceState: saving state: popup showing? ${requireView().findViewById<AutocompleteView>(R.id.completion_input).isPopupShowing}, isPortraitMode = $isPortraitMode")

            putCharSequence("textState",requireView().findViewById<AutocompleteView>(R.id.completion_input)
                .text.toString())

            // Dropdown visibility is stored only in portrait; without the key, restore treats the
            // dropdown as shown.
            if (isPortraitMode) {
                putBoolean("dropdownState", requireView().findViewById<AutocompleteView>(R.id.completion_input)
                    .isPopupShowing)
            }
        }

        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {

        // Refreshing the field here lets the next save know whether dropdown state applies.
        isPortraitMode = isPortraitMode(context)

        Log.d("autocomplete","frag onViewStateRestored: isPortraitMode = $isPortraitMode")

        super.onViewStateRestored(savedInstanceState)

        // Autocomplete is enabled only when the current orientation is portrait.
        isPortraitMode(context).run {
            requireView().findViewById<AutocompleteView>(R.id.completion_input).autocompleteEnabled = this

            botViewModel.savedState?.let { state ->

                val showDropdown = if (state.containsKey("dropdownState")) state.getBoolean("dropdownState") else true
                Log.v("autocomplete","frag onViewStateRestored: showDropdown = $showDropdown")

                (state.getCharSequence("textState") ?: "").let {

                    // Portrait with dropdownState true or absent focuses and assigns text;
                    // landscape, or a saved false, uses setTextOnly instead.
                    if (this && showDropdown) {
                        requireView().findViewById<AutocompleteView>(R.id.completion_input).getFocused()
                        requireView().findViewById<AutocompleteView>(R.id.completion_input).text = it
                    } else {
                        requireView().findViewById<AutocompleteView>(R.id.completion_input).setTextOnly(it)
                    }
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {

        Log.d("autocomplete","frag onConfigurationChanged")
        super.onConfigurationChanged(newConfig)
    }

    override fun onPause() {

        Log.v("autocomplete","frag onPause: ")

        // The throwaway Bundle is ignored; the save writes into botViewModel.savedState.
        onSaveInstanceState(Bundle())

        super.onPause()

        // Dismissing after the save lets the recorded isPopupShowing reflect what was visible.
        requireView().findViewById<AutocompleteView>(R.id.completion_input).dismissDropdown()
    }

    override fun onResume() {

        super.onResume()

        // The null argument is harmless because restoration reads only botViewModel.savedState.
        onViewStateRestored(null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.bot_complete_view, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        Log.v("BotAutocompleteFragment", "onViewCreated:")

        activity?.window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

        requireView().findViewById<AutocompleteView>(R.id.completion_input)?.also { inputView ->
            inputView.listener = object : AutocompleteListener {
                override fun onSelection(selected: Spannable) {

                    (selected as? SpannedArticle)?.let {
                        botViewModel.dispatchSelection(Selection(it.articleId, selected, ::getArticle))
                    }
                }

                override fun onError(error: NRError) {
                    botViewModel.dispatchError(error)
                }
            }

            // The view's own state saving is off because the fragment restores the text itself.
            inputView.setSaveEnabled(false)

            inputView.autocompleteEnabled = isPortraitMode(inputView.context)

            // Bound to this fragment's lifecycle; onDestroy also removes it explicitly.
            botViewModel.autocompleteUIConfig.observe(this, configObserver)
        }

        // Runs only when the system passed a bundle; onResume restores again in any case.
        savedInstanceState?.let { onViewStateRestored(it) }
    }

    // Null configs are ignored, leaving the current uiConfig in place.
    private val configObserver = Observer<AutocompleteViewUIConfig> { config ->

        config?.let {
            requireView().findViewById<AutocompleteView>(R.id.completion_input).uiConfig = it
        }
    }

    override fun onDestroy() {
        botViewModel.autocompleteUIConfig.removeObserver(configObserver)

        super.onDestroy()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        when {

            // Without a session a conversation is created asynchronously; otherwise setup runs at
            // once with the existing account.
            !botChat.hasSession -> {
                Log.i("BotAutocompleteFragment", "onActivityCreated: need to create conversation")

                botChat.createConversation()
            }

            else -> {
                Log.i("BotAutocompleteFragment", "onActivityCreated: conversation already ready")
                onConversationReady(botChat.account)
            }
        }
    }

    internal fun onConversationReady(account: BotAccount) {

        Log.v("BotAutocompleteFragment", "onConversationReady: ${Thread.currentThread().name}")
        // A fragment whose view is gone (closed or recreated meanwhile) has nothing to set up.
        if (view == null) return

        // Suggestions are drawn from the bot account of the current conversation.
        requireView().findViewById<AutocompleteView>(R.id.completion_input).setAutocomplete(
            AutocompleteProvider(source = AutocompleteBot(account)))

        // The opening query is shown only on first display, before any state was saved.
        if (botViewModel.savedState == null) {

            requireView().findViewById<AutocompleteView>(R.id.completion_input).getFocused()
            requireView().findViewById<AutocompleteView>(R.id.completion_input).text = botViewModel.openingQuery

        }
    }

    override fun onDestroyView() {
        requireView().findViewById<AutocompleteView>(R.id.completion_input).clear()

        super.onDestroyView()
    }

    // The listener is registered before initConversation so the conversation id callback reaches
    // internalListener.
    private fun BotChat.createConversation() {

        with (this) {
            setBotChatListener(internalListener)
            initConversation()
        }
    }

    fun getArticle(articleId: String, onReady:((ArticleFetchResult) -> Unit)? = null) {
        
        // A non-numeric article id is sent as 0L.
        botChat.getArticle(articleId.toLongOrNull()?:0L, object : OnDataResponse.Defaults<ArticleResponse>() {
            override fun onError(error: NRError) {
                onReady?.invoke(ArticleFetchResult(null, error))
            }

            override fun onResponse(response: Response<ArticleResponse>) {
                // A response with null data becomes a result with an "Empty response" error, so
                // onReady always receives either data or an error.
                onReady?.invoke(ArticleFetchResult(response.data, if (response.data == null) NRError("Empty response", "failed fetching article: $articleId") else null))
            }
        })

    }

    // Lazy, so one listener object is created and reused for every createConversation call.
    private val internalListener by lazy {
        object : BotChatListener {
            override fun conversationIdUpdated(conversationId: String) {
                // conversation created
                botChat.account.setInfo(SessionInfo(conversationId))

                Log.d("BotAutocompleteFragment", "conversationIdUpdated: new conversation was created $conversationId")

                // Posted to the main thread because onConversationReady works with views.
                runMain { onConversationReady(botChat.account) }

            }

            override fun onError(error: NRError) {
                Log.e("BotAutocompleteFragment", "createConversation: Failed to create conversation, $error")

                // Creation failures reach the same error path as errors raised by the autocomplete
                // view.
                botViewModel.dispatchError(error)
            }
        }
    }
}
