/*
 * Enumerates input-control states, each pairing fixed IME action flags with a mutable hint and
 * autocomplete flag, and classifies None, Idle and Send as passive, with Speech and Readout mapped
 * to Idle.
 */
package com.welrolix.convesationui.structure.providers

import android.view.inputmethod.EditorInfo

enum class InputCmpState(
    val imeOptions: Int,
    var inputHint: String? = null,
    var autocompleteEnabled: Boolean = false) {

    None(EditorInfo.IME_ACTION_NONE),
    Send(EditorInfo.IME_ACTION_SEND),
    Idle(EditorInfo.IME_ACTION_NONE or EditorInfo.IME_FLAG_NO_ENTER_ACTION),
    Speech(EditorInfo.IME_NULL),
    Readout(EditorInfo.IME_ACTION_NONE);

    /**
     * Enum constants are single shared instances, so this change is seen by every holder of the
     * constant until the next update.
     */
    fun update(inputHint: String?, autocompleteEnabled: Boolean) {
        this.inputHint = inputHint
        this.autocompleteEnabled = autocompleteEnabled
    }

    companion object {

        fun isPassiveState(state: InputCmpState) =
                state == None || state == Idle || state == Send

        /* Checks for active states such as Speech & Readout and returns a passive state */
        fun getPassiveState(state: InputCmpState) = when (state) {
            Speech, Readout -> Idle
            else -> state
        }
    }

}
