/*
 * Adapts a ConversationListener into a ChatEventListener by building an anonymous wrapper. Each of
 * the five callbacks is forwarded unchanged to the receiver, including the Boolean returned by
 * onUrlNavigation. The wrapper holds a strong reference to that listener, and a new wrapper is
 * created on every call.
 */
package com.welrolix.convesationui.structure

import android.support.annotation.RestrictTo
import com.welrolix.nanoengine.ConversationListener
import com.welrolix.sdkcore.utils.NRError

@RestrictTo(RestrictTo.Scope.LIBRARY)
fun ConversationListener.toChatEventReceiver(): ChatEventListener {

    return object : ChatEventListener {

            override fun onPhoneNumberNavigation(phoneNumber: String) {

                this@toChatEventReceiver.onPhoneNumberNavigation(phoneNumber)
            }

            override fun onUrlNavigation(url: String): Boolean {

                // The wrapped listener's answer is returned as is, so it alone decides whether the
                // URL counts as handled.
                return this@toChatEventReceiver.onUrlNavigation(url)
            }

            override fun onInAppNavigation(navTo: String) {

                this@toChatEventReceiver.onInAppNavigation(navTo)
            }

            override fun onChatLoaded() {

                this@toChatEventReceiver.onChatLoaded()
            }

            override fun onError(error: NRError) {

                this@toChatEventReceiver.onError(error)
            }
        }
}
