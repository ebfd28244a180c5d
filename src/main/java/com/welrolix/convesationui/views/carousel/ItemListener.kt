/*
 * Declares a single callback, onImageClicked, which implementers must handle with a URL string.
 */
package com.welrolix.convesationui.views.carousel

interface ItemListener {
    fun onImageClicked(url: String)
}
