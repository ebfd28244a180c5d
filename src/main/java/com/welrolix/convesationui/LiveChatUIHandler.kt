/*
 * Abstract live-chat UI handler built on BaseChatUIHandler. It records each state passed through
 * into stateStorage and resolves display text through the subclass's getBranding, with string
 * resources as fallback. It drives the chat bar component through chatDelegate on the main thread.
 * When the chatbar feature is off, onChatbarDataChanged is null, so operator changes and resumes
 * push no chat bar updates.
 */
package com.welrolix.convesationui

import android.content.Context
import android.text.Spanned
import android.util.Log
import com.integration.async.core.LiveChatListener
import com.integration.bold.boldchat.visitor.api.EndedReason
import com.integration.core.ActionRequestEvent
import com.integration.core.Chatter
import com.integration.core.StateEvent
import com.welrolix.convesationui.bot.LiveStorableParser
import com.welrolix.convesationui.structure.UiConfigurations
import com.welrolix.convesationui.structure.elements.RemovableSystemElement
import com.welrolix.convesationui.structure.handlers.BaseChatUIHandler
import com.welrolix.convesationui.structure.providers.UIConfigurationProvider
import com.welrolix.convesationui.views.ChatbarData
import com.welrolix.convesationui.views.autocomplete.ChatInputData
import com.welrolix.sdkcore.utils.runMain

abstract class LiveChatUIHandler (context: Context): BaseChatUIHandler(context), LiveChatListener {

    /**
     * Read lazily on first use, so the feature flag is checked only once; it gates
     * applyEndChatData.
     */
    protected val endLiveChatSupportEnabled by lazy { isEnabled("endLiveChatSupport") }
    // Chatbar updates are only forwarded when the "chatbar" feature is enabled
    protected val onChatbarDataChanged by lazy {
        // Holds either a reference to updateChatbar or null; callers invoke it through ?.let.
        if (isEnabled("chatbar")) this::updateChatbar else null
    }

    override fun isLiveChat(): Boolean = true

    protected abstract fun getBranding(brandingKey: String, fallback: String?): String
    protected fun getBranding(brandingKey: String): String {
        // Builds the fallback resource name from the key, for example "api#chat#end" becomes
        // "R.string.api_chat_end".
        return getBranding(brandingKey, getString("R.string.${brandingKey.replace("#", "_")}"))
    }

    override fun passStateEvent(state: String, data: Any?) {
        // Both overloads store the latest state under the StateEvent class name before delegating.
        stateStorage.add(StateEvent::class.java.simpleName, state)
        super.passStateEvent(state, data)
    }

    override fun passStateEvent(event: StateEvent) {
        stateStorage.add(StateEvent::class.java.simpleName, event.state)
        super.passStateEvent(event)
    }

    protected fun updateChatbar(data: ChatbarData?) {
        chatDelegate?.let { chatDelegate->
            data?.let { runMain(chatDelegate, { it.updateCmp("chatBarCmp", cmpData = data) }) }
        }
    }

    protected fun getUnavailable(reason: String?): String {
        // The default message is chat_start_error formatted with the reason, or with no text when
        // the reason is null.
        return getUnavailableMessage(reason , getString("R.string.chat_start_error", reason.orEmpty())){ brandingKey: String, defaultMsg: String?-> getBranding(brandingKey, defaultMsg) }
    }

    /**
     * Mutates the receiver and returns it for chaining; with the feature off it comes back
     * unchanged.
     */
    protected fun ChatbarData.applyEndChatData(): ChatbarData {
        if (endLiveChatSupportEnabled) {
            endChatText = getBranding("api#chat#end", getString("R.string.end_chat"))
            onEndChat = {
                endChat()
            }
        }
        return this
    }

    override fun operatorChanged(chatter: Chatter) {
        onChatbarDataChanged?.let{ updateChatbar->

            val data = getStoredChatbarData()!!.apply {
                agentText = chatter.name
                agentImageUrl = chatter.avatar
                agentDrawable = null
            }
            updateChatbar(data)
        }
    }

    protected open fun clearChatUI() {

        chatDelegate?.let { delegate ->
            runMain(delegate, { it.removeCmp("chatBarCmp", false) })
        }

    }

    fun waitAcceptance() {
        // Passes the event names on_chat_accepted and on_chat_end together with the
        // waiting-for-operator text.
        injectElement(RemovableSystemElement(arrayListOf("on_chat_accepted", "on_chat_end"), getBranding("api#chat#waiting_for_operator", getString("R.string.live_chat_waiting")), scope))
    }

    fun waiting(isWaiting: Boolean) {
        chatDelegate?.let { delegate ->
            runMain(delegate, { it.setWaiting(isWaiting) })
        }
    }

    /**
     * The Boolean is true for disconnected or unknown endings and for a null reason; a null reason
     * also gives a null message.
     */
    protected fun getEndedMessage(endedReason: EndedReason?): Pair<String?, Boolean> {

        endedReason?.let {
            return when (it) {
                EndedReason.App, EndedReason.Visitor -> getBranding("api#chat#ended", getString("R.string.chat_ended_by_user")) to false
                EndedReason.Operator -> getBranding("api#chat#operator_ended", getString("R.string.chat_ended_by_operator")) to false
                EndedReason.Disconnected, EndedReason.Unknown -> getBranding("api#chat#disconnected", getString("R.string.chat_disconnection_error")) to true
            }
        } ?: return null to true
    }

    /**
     * Defaults to a fresh ChatbarData, whereas onResume passes null so that nothing is pushed when
     * nothing is stored.
     */
    protected fun getStoredChatbarData(fallback: ChatbarData? = ChatbarData()): ChatbarData? {
        return stateStorage.get(ChatbarData::class.java.simpleName, fallback)
    }

    override fun onResume() {
        super.onResume()
        // Each resume re-enables input with new ChatInputData.
        enableChatInput(true, ChatInputData())

        onChatbarDataChanged?.let { updateChatbar -> updateChatbar(getStoredChatbarData(null)) }
    }

    override fun destruct() {
        Log.d("LiveChatUIHandler", ":destruct")
        super.destruct()
    }

    fun requestChatLog(onReady: (String) -> Unit) {
        // A null provider counts as disabled.
        if (configurationProvider?.isEnabled("FetchChatLogRequest", false, scope) == true) {
            // Fallback order is the provider's readmoreThreshold, then the feature default, then
            // -1.
            val threshold = (configurationProvider as? UIConfigurationProvider)?.readmoreThreshold ?: UiConfigurations.FeaturesDefaults.getDefault("ReadmoreThreshold") as Int? ?: -1
            passEvent(ActionRequestEvent("fetchRecordingsRequest", LiveStorableParser(context?.getString(R.string.log_parser_prefix) ?: "", threshold)) {record: Spanned ->
                try {
                    Log.i("ChatRecorder", "BaseChatUIHandler: last chat records:\n$record")
                } catch (ex: Exception) {
                    Log.e("BaseChatUIHandler", "something went wrong")
                    ex.printStackTrace()
                }
                // An empty record never reaches onReady.
                if (record.isNotEmpty()) {
                    onReady(record.toString())
                }
            })
        } else {
            Log.i("ChatRecorder", "BaseChatUIHandler: chat log requests are disabled for scope $scope")
        }
    }
}
