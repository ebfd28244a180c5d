/*
 * Turns stored chat elements into one Spanned transcript where each entry starts with a speaker
 * label. Carousels and option elements are rendered through ElementParsingTool, and content and
 * feedback elements through their own length-limited text. Any other type is only logged and left
 * out. The prefix is added only when the resulting text is not blank.
 */
package com.welrolix.convesationui.bot

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.Log
import com.welrolix.convesationui.structure.controller.StorableElementParser
import com.welrolix.convesationui.structure.elements.CarouselChatElement
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.ContentChatElement
import com.welrolix.convesationui.structure.elements.FeedbackElement
import com.welrolix.convesationui.structure.elements.OptionsChatElement
import com.welrolix.convesationui.structure.elements.StorableChatElement

/**
 * limitLength is passed unchanged to getLimitedText and to both ElementParsingTool calls.
 */
class LiveStorableParser(var prefix: String = "", var limitLength: Int = -1): StorableElementParser<Spanned> {
    /**
     * Parse the list of [StorableChatElement]
     * @param elements the list of [StorableChatElement] to be parsed.
     */
    override fun parse(elements: List<StorableChatElement>): Spanned {

        val text = SpannableStringBuilder()

        elements.forEach {
            if (it is CarouselChatElement) {
                // Carousel and option entries are always labelled botName, unlike content entries,
                // which take their label from getLogger.
                text.append(parseCarousel(botName, it)).appendLine()

            } else if (it is OptionsChatElement) {
                text.append(parseIncoming(botName, it)).appendLine()

            } else if (it is ContentChatElement || it is FeedbackElement) {
                // These lines end with an explicit newline plus appendLine, leaving a blank line
                // after each entry.
                text.append("${getLogger(it)}: ${it.getLimitedText(limitLength)}\n").appendLine()

            } else {
                Log.w("ChatRecorder", "!!!!!!!!!!!! Element of type ${it.type} is missing parsing functionality")
            }
        }

        // Example: prefix "Chat:" with text "Bot: hi" gives "Chat:Bot: hi"; blank output is
        // returned without the prefix.
        return if (text.isNotBlank())
            SpannableString.valueOf("$prefix$text")
        else text
    }

    // outgoing and feedback elements come from the visitor, system messages from the system, all
    // others from the bot
    private fun getLogger(element: StorableChatElement): String =
        when (element.type) {
            ChatElement.OutgoingElement, ChatElement.FeedbackElement -> visitorName
            ChatElement.SystemMessageElement -> botSystem
            else -> botName
        }

    private fun parseCarousel(loggerName: String, carousel: CarouselChatElement): Spanned =
        SpannableString.valueOf(SpannableStringBuilder("$loggerName: ${ElementParsingTool.parseCarousel(carousel, limitLength)}"))

    private fun parseIncoming(loggerName: String, optionsChatElement: OptionsChatElement): Spanned =
            SpannableString.valueOf(SpannableStringBuilder("$loggerName: ${ElementParsingTool.parseIncoming(optionsChatElement, limitLength)}"))

    companion object {
        const val visitorName = "Visitor"
        const val botName = "Bot"
        const val botSystem = "System"
    }
}
