/*
 * Builds numbered list renderings of carousel items or persistent options below an element's
 * limited text, for shared use.
 */
package com.welrolix.convesationui.bot

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned

import com.welrolix.convesationui.structure.elements.CarouselChatElement
import com.welrolix.convesationui.structure.elements.OptionsChatElement

// for common use
object ElementParsingTool{


    /**
     * The default limit of -1 keeps the full text. The output is the text, a newline, then lines
     * such as "1. Title-Sub", numbered from one.
     */
    fun parseCarousel(carousel: CarouselChatElement, limitLength: Int = -1): Spanned {

        val buildString = SpannableStringBuilder("${carousel.getLimitedText(limitLength)}\n")
        carousel.items.forEachIndexed { index, item ->
            buildString.append("${index + 1}. ${item.title}-${item.subtitle}").appendLine()
        }
        return SpannableString.valueOf(buildString)
    }

    fun parseIncoming(element: OptionsChatElement, limitLength: Int = -1): Spanned {


        val buildString = SpannableStringBuilder("${element.getLimitedText(limitLength)}\n")
        // Options are listed only if hasPersistentOptions is true and the list is non-null.
        // Otherwise only the text and a newline are returned.
        if(element.hasPersistentOptions())element.persistentOptions?.forEachIndexed { index, opt ->
            buildString.append("${index+1}. ${opt.text}").appendLine()
        }
        return SpannableString.valueOf(buildString)
    }
}
