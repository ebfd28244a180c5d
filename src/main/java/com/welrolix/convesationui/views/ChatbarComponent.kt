/*
 * Joins chat bar data to a view provider, which holds all state and does all drawing. Every
 * property and config call of the adapter is passed straight to the provider. Only update adds
 * work of its own: it forwards the given data, and when an agent image URL is set it also starts a
 * download whose result reaches the provider as a second, separate updateData call.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View

import com.welrolix.convesationui.structure.CmpEvent
import com.welrolix.sdkcore.utils.DispatchContinuation
import com.welrolix.sdkcore.utils.Notifiable
import com.welrolix.sdkcore.utils.data.DataManager
import com.welrolix.sdkcore.utils.network.HttpRequest

class ChatbarComponent(val context: Context,
                       private val chatBarViewProvider: ChatbarViewProvider) : ChatbarCmpAdapter {

    interface ChatbarViewProvider : ChatbarCmpAdapter {

        /**
         * This open class has empty bodies, so it can be created with no overrides only because
         * every member of ChatbarViewProvider and ChatbarCmpAdapter has a default body.
         */
        open class Defaults: ChatbarViewProvider

        /**
         * Does nothing by default, so a provider that does not override this ignores all chat bar
         * data, including the downloaded image.
         */
        fun updateData(chatBarData: ChatbarData) {}
    }

    /**
     * Null and empty URLs start no download, so for those only the single updateData call below
     * happens.
     */
    override fun update(chatbarData: ChatbarData) {

        // The agent image is downloaded asynchronously and passed on as a separate data update
        if (!chatbarData.agentImageUrl.isNullOrEmpty()) {
            DataManager.getInstance().downloadImage(HttpRequest(chatbarData.agentImageUrl!!, chatbarData.agentImageUrl!!, checkCache = true)){
                // Each callback builds a fresh ChatbarData whose only field set is agentDrawable,
                // and only when the response has data. A provider that combines updates through
                // ChatbarData.merge therefore changes only the drawable.
                response ->
                    ChatbarData().also { imageData ->
                        response?.data?.also { bitmap ->
                            imageData.agentDrawable = BitmapDrawable(context.resources, bitmap)
                        } ?: response?.error?.also {
                            // On an error, or on a null response, the code only logs. It still
                            // sends imageData, with every field null.
                            Log.e("Chatbar", "image download error")
                        }
                        chatBarViewProvider.updateData(imageData)
                    }
            }
        }

        // This call happens whether or not a download was started, and passes the caller's object
        // as it is, with agentImageUrl still set.
        chatBarViewProvider.updateData(chatbarData)
    }

    /**
     * The getter and setter both go to the provider, so the component keeps no value of its own
     * and reads back whatever the provider stores.
     */
    override var cmpElevation: Float?
        get() = chatBarViewProvider.cmpElevation
        set(value) {chatBarViewProvider.cmpElevation = value }

    override fun configEndCmp(config: ChatbarCmpConfig) {
        chatBarViewProvider.configEndCmp(config)
    }

    override fun configAgentCmp(config: ChatbarCmpConfig) {
        chatBarViewProvider.configAgentCmp(config)
    }


    override var isFloating: Boolean
        get() = chatBarViewProvider.isFloating
        set(value) {chatBarViewProvider.isFloating = value }
    override var positionInChat: Int
        get() = chatBarViewProvider.positionInChat
        set(value) {chatBarViewProvider.positionInChat = value }

    override fun setMargin(left: Int, top: Int, right: Int, bottom: Int) {
        chatBarViewProvider.setMargin(left, top, right, bottom)
    }

    override fun setPadding(left: Int, top: Int, right: Int, bottom: Int) {
        chatBarViewProvider.setPadding(left, top, right, bottom)
    }

    override fun setBackground(background: Drawable?) {
        chatBarViewProvider.setBackground(background)
    }

    override fun layoutGravity(gravity: Int) {
        chatBarViewProvider.layoutGravity(gravity)
    }

    override fun gravity(gravity: Int) {
        chatBarViewProvider.gravity(gravity)
    }

    override fun enable(enable: Boolean) {
        chatBarViewProvider.enable(enable)
    }

    override fun getNotifier(): Notifiable? = chatBarViewProvider.getNotifier()

    override fun setListener(listener: ((CmpEvent) -> Unit)?) {
        chatBarViewProvider.setListener(listener)
    }

    override fun clear() {
        chatBarViewProvider.clear()
    }

    override fun pause() {
        chatBarViewProvider.pause()
    }

    override var noticeDispatcher: DispatchContinuation?
        get() = chatBarViewProvider.noticeDispatcher
        set(value) {chatBarViewProvider.noticeDispatcher = value }

    override fun getView(): View? = chatBarViewProvider.getView()
}
