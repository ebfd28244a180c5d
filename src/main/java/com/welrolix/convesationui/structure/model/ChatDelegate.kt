/*
 * Defines what a chat host must provide: injecting incoming, outgoing, option and feedback
 * elements, updating or storing elements by timestamp, and showing or removing fragments. Five
 * members have empty default bodies, and the rest must be implemented.
 */
package com.welrolix.convesationui.structure.model

import android.arch.lifecycle.ViewModelProvider
import android.support.annotation.AnimRes
import android.support.v4.app.Fragment

import com.welrolix.convesationui.structure.elements.FeedbackElement
import com.welrolix.nanoengine.model.conversation.statement.ChatStatement
import com.welrolix.nanoengine.model.conversation.statement.QuickOption

interface ChatDelegate {

    val canDelegate: Boolean

    fun injectIncoming(statement: ChatStatement)
    fun injectOutgoing(statement: ChatStatement)
    fun injectOptions(options: List<QuickOption>?, statement: ChatStatement): Long?
    fun injectFeedback(feedbackElement: FeedbackElement) {}
    fun updateStatus(timestamp: Long, status: Int) {}
    fun updateElement(timestamp: Long, chatStatement: ChatStatement? = null) {}
    fun storeElement(timestamp: Long) {}
    fun removeRemovables()

    fun getViewModelProvider(): ViewModelProvider?
    fun showFragment(fragment: Fragment, addToBackStack: Boolean = true, @AnimRes transitionAnimations: Array<Int>? = null)
    fun removeFragment(fragment: Fragment)
    fun enableUserInput(enable: Boolean) {}
}
