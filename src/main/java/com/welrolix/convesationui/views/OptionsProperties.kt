/*
 * Exposes option styling values as properties backed by one mutable map, so each property reads
 * and writes the map entry named after it.
 */
package com.welrolix.convesationui.views

import android.graphics.Typeface
import android.graphics.drawable.Drawable

open class OptionsProperties(map: MutableMap<String, Any?>) {
    var optionsHorizontalAlignment: Int? by map
    var optionsVerticalAlignment: Int? by map
    var optionsTextSize: Float? by map
    var optionsFont: Typeface? by map
    var optionsTextColor: Int? by map
    var optionsBackground: Drawable? by map
    var optionsLineCount : Int? by map
    var optionsPadding: IntArray? by map
    var optionsListener: OptionActionListener? by map

    /**
     * Each assignment writes into the given map itself, so afterwards every key exists and later
     * reads never fail on a missing key; for example, an Int 14 under optionsTextSize is stored as
     * null.
     */
    init {
        // entries of an unexpected type are replaced by null
        optionsHorizontalAlignment = map["optionsHorizontalAlignment"] as? Int
        optionsVerticalAlignment = map["optionsVerticalAlignment"] as? Int
        optionsTextSize = map["optionsTextSize"] as? Float
        optionsFont = map["optionsFont"] as? Typeface
        optionsTextColor = map["optionsTextColor"] as? Int
        optionsBackground = map["optionsBackground"] as? Drawable
        optionsLineCount = map["optionsLineCount"] as? Int
        optionsPadding = map["optionsPadding"] as? IntArray
        optionsListener = map["optionsListener"] as? OptionActionListener
    }
}
