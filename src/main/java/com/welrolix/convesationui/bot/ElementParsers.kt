/*
 * Maps chat elements to readout messages and renders an element's HTML text, cut to a length
 * limit.
 */
package com.welrolix.convesationui.bot

import android.text.Html
import android.text.Spanned

import com.welrolix.convesationui.structure.elements.CarouselChatElement
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.ContentChatElement
import com.welrolix.convesationui.structure.elements.LocalChatElement
import com.welrolix.convesationui.structure.elements.StorableChatElement

import kotlin.math.min

internal fun String?.orEmptyTrim() = this.orEmpty().trim()


internal fun ChatElement.toReadoutElement(): ReadoutMessage? {

    // Branches are tried in order, so the carousel and local checks win over the content check.
    // Local and unmatched elements give null.
    return when (this) {
        is CarouselChatElement -> CarouselReadoutMessage(this)
        is LocalChatElement -> null
        is ContentChatElement -> ReadoutMessage(this)
        else -> null
    }
}

internal fun StorableChatElement.getLimitedText(limitLength: Int): CharSequence {

    val text: Spanned = Html.fromHtml(this.text)

    // A limit of zero or less keeps the full text. For example, limit 5 on 12 characters keeps 5
    // and appends "..."; when nothing is cut, one trailing newline is removed instead.
    return (if (limitLength >0) text.subSequence(0, min(limitLength, text.length)) else text).let {

        if (it.length < text.length) it.padEnd(it.length + 3, '.')
        else it.removeSuffix("\n")
    }
}
