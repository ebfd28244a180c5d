/*
 * Wraps an optional BubbleContentAdapter and fills it from a ContentChatElement for display in a
 * chat list. A controller, once assigned, pushes its text and timestamp styles into the adapter.
 * It also supplies the per-direction UI providers, the feature flags and the event sink for link
 * clicks. Each update first lets the matching provider customize the adapter, then sets timestamp,
 * text and status. clear undoes that customization using the type remembered from the last update,
 * so update and clear are meant to alternate.
 */
package com.welrolix.convesationui.views.chatelement

import android.graphics.drawable.Drawable
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.view.View

import com.welrolix.convesationui.R
import com.welrolix.convesationui.structure.UiConfigurations
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.ContentChatElement
import com.welrolix.convesationui.structure.elements.IncomingElementModel
import com.welrolix.convesationui.structure.elements.OutgoingElementModel
import com.welrolix.convesationui.viewholder.controllers.UIElementController
import com.welrolix.convesationui.views.carousel.ElementControlledViewHolder
import com.welrolix.sdkcore.utils.TextTagHandler
import com.welrolix.sdkcore.utils.getStringResource
import com.welrolix.sdkcore.utils.toSpanned
import com.integration.core.IncomingElementEvent

open class BubbleContentHolder @JvmOverloads constructor(contentView: BubbleContentAdapter? = null) :
        ElementControlledViewHolder {

    /**
     * Assigning a controller restyles the current adapter at once; assigning null leaves the
     * previous styles in place, and with no adapter nothing is styled.
     */
    override var elementController: UIElementController? = null
        set(value) {
            field = value
            elementController?.let {
                contentView?.setDefaultStyle(it.textStyleConfig, it.timestampStyle)
            }
        }

    /**
     * Type of the element last shown, kept so clear can call revertChanges on the same provider
     * that customized the adapter; null before any update and after clear.
     */
    private var dataType:Int? = null

    protected var contentView:BubbleContentAdapter? = null

    init {
        this.contentView = contentView
    }

    protected fun setAvatarIcon(avatar: Drawable? = null) {
        contentView?.setAvatar(avatar)
    }

    override fun getView(): View? {
        return contentView?.getView()
    }

    override fun update(data: Any?): BubbleContentHolder {

        // Anything that is not a ContentChatElement, including null, leaves the view and dataType
        // untouched and returns the holder unchanged.
        val element = data as? ContentChatElement ?: return this

        dataType = element.type

        contentView?.let {

            // Runs before time, text and status are set, so provider customization is in place
            // when the content is applied.
            customize(element.type, it, element)

            // With no controller the comparison to true fails, so the status bar is hidden
            // whatever the feature default says.
            if (elementController?.isEnabled("TimestampDisplay",
                            UiConfigurations.FeaturesDefaults.isEnabled("TimestampDisplay")) == true) {

                // -1 marks a missing timestamp, in which case setTime is skipped.
                if (element.timestamp != -1L) {
                    it.setTime(element.timestamp)
                }

            } else {
                it.enableStatusbar(false)
            }

            // status -2: the element could not be recovered from history
            val (spanned: Spanned, statusError: String?) = when (element.status()) {
                -2 -> SpannableString(getStringResource(it.getViewContext(), "R.string.history_element_recovery_error") ?: "x x\n @") to getStringResource(it.getViewContext(), "R.string.broken_element_status")

                else -> prepareTextContent(element) to null
            }

            // The callback turns each tapped link into a "user_action" event carrying the
            // element's chatStatement, "link_clicked" and the link itself.
            it.setText(spanned) { link ->
                elementController?.handleEvent("user_action",
                        IncomingElementEvent(element.chatStatement, "link_clicked", link))
            }
            // statusError is non-null only when the status is -2; every other status passes null.
            it.setStatus(element.status(), statusError)
        }
        return this
    }

    override fun clear() {
        super.clear()

        contentView?.let {
            // Reverting runs before the adapter's own clear, and only if an update recorded a
            // type.
            dataType?.let {type -> revertChanges(type, it) }
            it.clear()
        }
        // Reset so that a repeated clear does not revert the provider customization a second time.
        dataType = null
    }

    // element type 1 is outgoing, 9 is upload, anything else is incoming
    private fun customize(elementType:Int, adapter:BubbleContentAdapter, data:ContentChatElement) {

        // The element is cast to the model type its provider expects; an element of another model
        // type reaches the provider as null.
        when(elementType) {
            ChatElement.OutgoingElement -> {
                elementController?.elementUIProvider?.outgoingUIProvider?.customize?.invoke(adapter, data as? OutgoingElementModel)
            }
            ChatElement.UploadElement -> {
                elementController?.elementUIProvider?.uploadUIProvider?.customize?.invoke(adapter, data as? OutgoingElementModel)
            }
            else -> {
                elementController?.elementUIProvider?.incomingUIProvider?.customize?.invoke(adapter, data as? IncomingElementModel)
            }
        }
    }

    /**
     * Uses the same type branches as customize, so each provider undoes only what it applied.
     */
    private fun revertChanges(elementType:Int, adapter:BubbleContentAdapter) {

        when(elementType) {
            ChatElement.OutgoingElement -> {
                elementController?.elementUIProvider?.outgoingUIProvider?.revertChanges(adapter)
            }
            ChatElement.UploadElement -> {
                elementController?.elementUIProvider?.uploadUIProvider?.revertChanges(adapter)
            }
            else -> {
                elementController?.elementUIProvider?.incomingUIProvider?.revertChanges(adapter)
            }
        }
    }

    // non outgoing content is parsed as html with images, falling back to plain spanned text
    protected open fun prepareTextContent(data: ContentChatElement): Spanned {

        var spanned: Spanned? = null

        // Outgoing content is never parsed as HTML and goes straight to the plain toSpanned call
        // at the end.
        val text = if (data.type != ChatElement.OutgoingElement) data.content else null

        text?.let { content ->
            val placeholder = viewContext?.let { ContextCompat.getDrawable(it, R.drawable.image_placeholder) }
            val imageSpanned = TextTagHandler.getSpannedHtmlWithImages(content, viewContext, placeholder)

            // An empty parse result counts the same as null, so the content is then shown as plain
            // spanned text.
            spanned = if (imageSpanned?.isNotEmpty() == true) {
                imageSpanned
            } else {
                null
            }

            spanned = spanned ?: content.toSpanned()
            return spanned ?: content.toSpanned()
        }

        return data.content.toSpanned()
    }
}
