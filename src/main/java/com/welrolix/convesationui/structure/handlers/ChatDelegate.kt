package com.welrolix.convesationui.structure.handlers

import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.ViewModelProvider
import android.support.annotation.AnimRes
import android.support.v4.app.Fragment
import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.convesationui.structure.elements.FeedbackElement
import com.welrolix.convesationui.structure.elements.QuickOptionsElement
import com.welrolix.nanoengine.model.conversation.statement.QuickOption
import com.welrolix.sdkcore.model.ChatStatement
import com.welrolix.sdkcore.utils.Notification

/**
 * Operations a handler uses to change what the chat UI shows.
 */
interface ChatDelegate {

    val canDelegate : Boolean

    fun notify(notification: Notification)

    fun injectElement(element: ChatElement)

    /**
     * Both updateElement overloads default to doing nothing, so implementers override the one they
     * support.
     */
    @Deprecated(message = "timestamp -> id")
    fun updateElement(timestamp: Long, statement: ChatElement? = null) = Unit
    fun updateElement(id: String, statement: ChatElement? = null) = Unit

    @Deprecated(message = "timestamp -> id")
    fun removeElement(timestamp: Long)
    fun removeElement(id: String)

    /**
     * Removes every element the predicate accepts, not just the first match.
     */
    fun removeElements(predicate: (ChatElement) -> Boolean)

    /**
     * The result reports whether the fragment was shown; by default it is added to the back stack.
     */
    fun showFragment(fragment: Fragment, addToBackStack: Boolean = true,
                     @AnimRes transitionAnimations: Array<Int?>? = null) : Boolean

    fun removeFragment(fragment: Fragment)

    /**
     * Defaults to doing nothing, so implementers without a waiting indicator can ignore it.
     */
    fun setWaiting(waiting: Boolean) = Unit

    /**
     * This overload takes keyed data; the one below accepts any payload for the same component
     * type.
     */
    fun updateCmp(cmpType: String, data: Map<String, Any?>? = null)

    fun updateCmp(cmpType: String, cmpData: Any? = null)

    /**
     * By default the component is only hidden, not removed.
     */
    fun removeCmp(cmpType: String, onlyHide: Boolean = true)

    /**
     * Returns null when no view model provider and lifecycle owner can be supplied.
     */
    fun getViewModelProvider() : Pair<ViewModelProvider, LifecycleOwner>?

    /**
     * Should not be used. [ChatElementListener] is no longer being called from this method
     */
    @Deprecated("Should not be used. ChatElementListener is no longer being called from this method",
            replaceWith = ReplaceWith("BaseChatUIHandler.injectElement",
                    "com.welrolix.convesationui.structure.handlers"), level = DeprecationLevel.ERROR)
    /**
     * ERROR level makes every Kotlin call fail to compile; Java default methods (-Xjvm-default=all) give Java implementers this
     * empty body for free.
     */
    fun injectIncoming(statement: ChatStatement) = Unit

    /**
     * Should not be used. [ChatElementListener] is no longer being called from this method
     */
    @Deprecated("Should not be used. ChatElementListener is no longer being called from this method",
            replaceWith = ReplaceWith("BaseChatUIHandler.injectElement",
                    "com.welrolix.convesationui.structure.handlers"), level = DeprecationLevel.ERROR)
    fun injectOutgoing(statement: ChatStatement) = Unit

    /**
     * Should not be used. [ChatElementListener] is no longer being called from this method
     */
    @Deprecated("Should not be used. ChatElementListener is no longer being called from this method",
            replaceWith = ReplaceWith("BaseChatUIHandler.injectElement",
                    "com.welrolix.convesationui.structure.handlers"), level = DeprecationLevel.ERROR)
    fun injectSystem(statement: ChatStatement) = Unit

    /**
     * Should not be used. [ChatElementListener] is no longer being called from this method
     */
    @Deprecated("Should not be used. ChatElementListener is no longer being called from this method",
            replaceWith = ReplaceWith("BaseChatUIHandler.injectOptions",
                    "com.welrolix.convesationui.structure.handlers"), level = DeprecationLevel.ERROR)
    fun injectOptions(options: List<QuickOption>?, statement: ChatStatement): Long? = options?.let {
        QuickOptionsElement(it, statement).let { injectElement(it); it.timestamp() }
    }

    /**
     * Should not be used. [ChatElementListener] is no longer being called from this method
     */
    @Deprecated("Should not be used. ChatElementListener is no longer being called from this method",
            replaceWith = ReplaceWith("BaseChatUIHandler.injectElement",
                    "com.welrolix.convesationui.structure.handlers"), level = DeprecationLevel.ERROR)
    fun injectFeedback(feedbackElement: FeedbackElement) = Unit

    /**
     * Should not be used. [ChatElementListener] is no longer being called from this method
     */
    @Deprecated("Should not be used. ChatElementListener is no longer being called from this method",
            replaceWith = ReplaceWith("BaseChatUIHandler.updateStatus",
                    "com.welrolix.convesationui.structure.handlers"), level = DeprecationLevel.ERROR)
    fun updateStatus(timestamp: Long, status: Int) = Unit

    /**
     * Should not be used. [ChatElementListener] is no longer being called from this method
     */
    @Deprecated("Should not be used. ChatElementListener is no longer being called from this method",
            replaceWith = ReplaceWith("BaseChatUIHandler.updateElement",
                    "com.welrolix.convesationui.structure.handlers"), level = DeprecationLevel.ERROR)
    fun updateElement(timestamp: Long, statement: ChatStatement? = null) = Unit

    /**
     * Should not be used. [ChatDelegate] implementation is no longer passes elements to be stored in history.
     */
    @Deprecated("Should not be used. ChatDelegate implementation is no longer passes elements to be stored in history.",
            replaceWith = ReplaceWith("BaseChatUIHandler.storeElement",
                    "com.welrolix.convesationui.structure.handlers"), level = DeprecationLevel.ERROR)
    fun storeElement(timestamp: Long) {}
}
