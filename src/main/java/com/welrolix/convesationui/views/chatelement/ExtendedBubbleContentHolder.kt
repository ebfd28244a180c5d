/*
 * Extends the bubble holder so that a bound chat element can also show a row of selectable options
 * and a shortened text with a "read more" action. update lets the base class bind the data first.
 * For an OptionsChatElement it then builds a new InlineOptionsAdapter into the view's options
 * container, styled from the persistent options UI provider. prepareTextContent cuts non-live text
 * at the controller's threshold and shows or hides the read-more control. The option row and the
 * read-more control are only touched when the content view is an ExtendedBubbleContentAdapter.
 */
package com.welrolix.convesationui.views.chatelement

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import com.integration.core.IncomingElementEvent
import com.welrolix.convesationui.structure.elements.ContentChatElement
import com.welrolix.convesationui.structure.elements.OptionsChatElement
import com.welrolix.convesationui.views.InlineOptionsAdapter
import com.welrolix.convesationui.views.OptionActionListener
import com.welrolix.convesationui.views.OptionsProperties
import com.welrolix.nanoengine.model.conversation.statement.QuickOption

open class ExtendedBubbleContentHolder(contentView: BubbleContentAdapter? = null) : BubbleContentHolder(contentView) {

    /**
     * Adapter from the latest updateOptions call. It is kept here so that the next rebind or clear
     * can clear it.
     */
    private var inlineOptions: InlineOptionsAdapter? = null

    override fun update(data: Any?): ExtendedBubbleContentHolder {

        return apply {
            // Base binding runs before the options are added.
            super.update(data)

            if (data is OptionsChatElement)
                updateOptions(data)
        }
    }

    private fun updateOptions(chatElement: OptionsChatElement){

        val uiProvider = elementController?.elementUIProvider?.incomingUIProvider?.persistentOptionsUIProvider

        val optionsContainer = (contentView as? ExtendedBubbleContentAdapter)?.optionsContainer

        // The clear happens before the null checks, so old options are dropped even when no new
        // adapter can be built. The field still holds the old adapter in that case.
        inlineOptions?.clear()

        if (optionsContainer != null && uiProvider != null) {

            val hasPersistentOptions = chatElement.hasPersistentOptions()
            val hasQuickOptions = chatElement.hasInlineOptions()

            // persistent options take precedence over inline quick options
            val options = when {
                // If the element has both persistent and quick options, only the persistent list
                // is shown, and true is passed to setOptions. If it has neither, null options are
                // passed.
                hasPersistentOptions -> chatElement.persistentOptions
                hasQuickOptions -> chatElement.quickOptions
                else -> null
            }

            inlineOptions = InlineOptionsAdapter().apply {

                val props = OptionsProperties(LinkedHashMap<String, Any?>()).apply {

                    val optionStyle = uiProvider.optionsStyleConfig

                    // A null size stays null. Color and font are assigned only when the style
                    // supplies them.
                    optionsTextSize = optionStyle.size?.toFloat()
                    optionStyle.color?.let { optionsTextColor = optionStyle.color }
                    optionStyle.font?.let { optionsFont = optionStyle.font }

                    optionsListener = object: OptionActionListener{
                        override fun onSelected(option: QuickOption, position: Int) {
                            // A selection reports an "option_selection" user action that carries
                            // the chosen QuickOption, then removes the element's quick options.
                            elementController?.handleEvent("user_action", IncomingElementEvent(chatElement.chatStatement, "option_selection", option))
                            chatElement.clearQuickOptions()
                        }
                    }
                }

                val uiConfigurations = uiProvider.overrideFactory.info()
                this.setOptions(
                        optionsContainer,
                        options,
                        hasPersistentOptions,
                        uiConfigurations.layoutRes,
                        uiConfigurations.innerActiveViewId,
                        props
                )
            }
        }
    }

    override fun prepareTextContent(data: ContentChatElement): Spanned {
        val text = super.prepareTextContent(data)

        // With no controller the limit is -1, which fails the check below, so the text is returned
        // unchanged.
        val textLimit = elementController?.getReadmoreThreshold(text.length) ?: -1

        // non-live content above the threshold is truncated and gets a "read more" action
        if (textLimit > 0 && !data.scope.isLive){
            // With a threshold of 200 on a 350-character text, the first 200 characters are kept
            // and "..." is appended, giving 203 characters. Spans inside the kept range come along
            // with subSequence.
            val newText = SpannableStringBuilder(TextUtils.concat(text.subSequence(0, textLimit))).append("...")

            (contentView as? ExtendedBubbleContentAdapter)?.apply {
                val config = elementController?.elementUIProvider?.incomingUIProvider?.readmoreUIProvider

                // Pressing the control reports an "open_article" action for this statement.
                updateReadmore(true, config) {
                    elementController?.handleEvent("user_action",
                            IncomingElementEvent(data.chatStatement, "open_article")
                    )
                }
            }
            // The shortened text is returned. The unshortened case hides the read-more control
            // instead.
            return newText
        } else {
            (contentView as? ExtendedBubbleContentAdapter)?.updateReadmore(false, null)
        }

        return text
    }

    /**
     * Clears the base state, the options adapter and the content view, in that order.
     */
    override fun clear() {
        super.clear()
        inlineOptions?.clear()
        contentView?.clear()
    }
}
