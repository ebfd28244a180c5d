/*
 * A microphone image view that tracks an InputCmpState and shows itself only in Idle. SendView
 * forwards its own state here. None and Send hide the view and cancel speech, while other states
 * are stored with no visible change. Repeated states are skipped unless forced.
 */
package com.welrolix.convesationui.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.welrolix.convesationui.structure.providers.InputCmpState
import unnamed.SpeecherImageView

class StatefulSpeecherView : SpeecherImageView {

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    var state: InputCmpState = InputCmpState.None

    fun applyState(icState: InputCmpState, forceState: Boolean = false) {

        // onViewAdded forces the state, so a new view is updated even when both are None.
        if (state == icState && !forceState) return

        state = icState

        when (state) {
            InputCmpState.None -> applyNone()
            InputCmpState.Idle -> applyIdle()
            InputCmpState.Send -> applySend()
            else -> {}
        }
    }

    private fun applyNone() {
        visibility = View.GONE
        cancelSpeech()
    }

    private fun applyIdle() {
        visibility = View.VISIBLE
        isEnabled = true
    }

    private fun applySend() {
        cancelSpeech()
        visibility = View.GONE
    }
}
