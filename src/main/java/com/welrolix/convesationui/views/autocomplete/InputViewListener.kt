/*
 * Callbacks for an input view: changes of input source, start and end of typed or spoken input,
 * send and upload actions, and errors. Every method has an empty default body, so an implementer
 * overrides only the events it cares about. onError just forwards to ErrorListener's own default.
 */
package com.welrolix.convesationui.views.autocomplete

import com.welrolix.nanoengine.ErrorListener
import com.welrolix.nanoengine.model.conversation.statement.InputMethod
import com.welrolix.sdkcore.utils.NRError

import kotlin.ReplaceWith

interface InputViewListener: ErrorListener {

    fun inputSourceChanged(method: InputMethod) {}

    fun inputStarted(method: InputMethod) {}

    /**
     * @deprecated We are now using `InputViewListener.inputStarted` instead
     * @see inputStarted()
     */
    @Deprecated(message = "We are now using `InputViewListener.inputStarted` instead",
                replaceWith = ReplaceWith("InputViewListener.inputStarted", "com.welrolix.convesationui.views.autocomplete"))
    fun typingStarted() {}

    fun inputEnded() {}

    /**
     * @deprecated We are now using `InputViewListener.inputEnded` instead
     * @see inputEnded()
     */
    @Deprecated(message = "We are now using `InputViewListener.inputEnded` instead",
                replaceWith = ReplaceWith("InputViewListener.inputStarted", "com.welrolix.convesationui.views.autocomplete"))
    fun typingEnded() {}

    fun speechPreparing() {}

    fun speechStarted() {}

    /**
     * withResults is null when the caller does not say whether speech produced results.
     */
    fun speechEnded(withResults: Boolean? = null) {}

    fun sendTriggered(text: String) {}

    fun uploadTriggered() {}

    override fun onError(error: NRError) { super.onError(error) }
}
