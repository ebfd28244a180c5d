/*
 * Gives chat handlers shared plumbing: a weakly held event listener, started and paused flags, and
 * event forwarding. Outgoing events go through passEvent to the listener. Incoming "state" events
 * with "paused" or "resumed" flip the paused flag through onPause and onResume, which overrides
 * must chain to super. isActive needs chatStarted set and paused clear.
 */
package com.welrolix.convesationui.structure.handlers

import android.support.annotation.CallSuper
import android.util.Log
import com.integration.core.StateEvent
import com.integration.core.Uploader
import com.welrolix.nanoengine.model.configuration.ConfigurationProvider
import com.welrolix.sdkcore.model.EventTrackerHandler
import com.welrolix.sdkcore.utils.Event
import com.welrolix.sdkcore.utils.EventListener
import com.welrolix.sdkcore.utils.runMain
import com.welrolix.sdkcore.utils.weakRef
import java.lang.ref.WeakReference

abstract class BaseChatHandler: ChatHandler {

    companion object {
        const val TAG_BaseChatHandler = "BaseChatHandler"
    }

    /**
     * A weak reference means the handler never keeps the listener alive, so a collected listener
     * silently drops events.
     */
    private var wEventListener: WeakReference<EventListener>? = null

    protected var listener: EventListener?
        get() = wEventListener?.get()
        // renamed on the JVM to avoid clashing with setListener
        @JvmName("listener")
        set(value) {
            wEventListener  = value?.weakRef()
        }

    protected var chatStarted = false

    protected var paused = false

    override val isActive: Boolean
        get() = chatStarted && !paused

    internal open var uploader : Uploader? = null

    internal open var eventTracker : EventTrackerHandler? = null

    open val configurationProvider : ConfigurationProvider? = null

    fun passEvent(event: Event) {
        // Nothing is delivered when no listener is set or the listener has been collected.
        listener?.runMain {
            it.handleEvent(event.type, event)
        }
    }

    protected open fun passStateEvent(event: StateEvent) {
        passEvent(event)
    }

    protected open fun passStateEvent(state: String, data : Any?=null) {
        // Tags the event with this handler's scope; for example, passStateEvent("paused") sends
        // StateEvent("paused", scope, null).
        passEvent(StateEvent(state, scope, data))
    }

    override fun setListener(listener: EventListener?) {
        this.listener = listener
    }

    override fun destruct() {
        Log.d(TAG_BaseChatHandler, ":destruct")
        // Clearing the reference stops every later passEvent delivery.
        wEventListener?.clear()
    }

    @CallSuper
    open fun onPause() {
        Log.d(TAG_BaseChatHandler, "${this::class.java.name} :onPause")
        paused = true
    }

    @CallSuper
    open fun onResume() {
        Log.d(TAG_BaseChatHandler, "${this::class.java.name} :onResume")
        paused = false
    }

    override fun isEnabled (featureName: String): Boolean = false

    /**
     * Only "state" events are handled here; any other name goes to the ChatHandler default.
     */
    override fun handleEvent(name: String, event: Event) {
        when(name) {
            "state" -> handleState(event as? StateEvent)
            else -> super.handleEvent(name, event)
        }
    }

    /**
     * Null or unknown states are ignored; for example, state "resumed" calls onResume, which
     * clears paused.
     */
    protected open fun handleState(event: StateEvent?) {
        when(event?.state) {
            "paused" -> onPause()
            "resumed" -> onResume()
        }
    }
}
