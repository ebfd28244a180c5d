/*
 * Builds a transcript in which each element becomes "timestamp : text" plus a newline, joined by
 * one more newline and wrapped in prefix and postfix: (5, hi) and (7, yo) leave a blank line
 * between them.
 */
package com.welrolix.convesationui.structure.controller

import android.text.SpannableString
import android.text.Spanned
import com.welrolix.convesationui.structure.elements.StorableChatElement

class LogStorableParser(var prefix: String = "", var postfix: String = ""): StorableElementParser<Spanned> {

    override fun parse(elements: List<StorableChatElement>): Spanned {
        return SpannableString("$prefix${elements.map { SpannableString("${it.timestamp} : ${it.text}\n") }.joinToString("\n")}$postfix")
    }
}
