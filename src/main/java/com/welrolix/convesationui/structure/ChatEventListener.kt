package com.welrolix.convesationui.structure

import com.welrolix.nanoengine.ErrorListener

/**
 * Default event listener interface indicates events occurred on engin; For full details use [ErrorListener]
 */
@Deprecated("Please use controller.ChatEventListener",
        replaceWith = ReplaceWith("ChatEventListener",
                "com.welrolix.convesationui.structure.controller"),
        level = DeprecationLevel.WARNING)
/**
 * Every member has an empty default body, so implementers override only the events they need.
 * Error callbacks come from ErrorListener.
 */
interface ChatEventListener : ErrorListener {
    /**
     * An event thrown on the event of a click on a phone number inside an article.
     * This can indicate the app should open a phone app with the given phone number.
     *
     * @param phoneNumber The phone number to open in app.
     */
    fun onPhoneNumberNavigation(phoneNumber: String) {}

    /**
     * Navigate when a link is clicked.
     * implement and start intent that display the link
     * @param url the url clicked
     * @return true - url handled by app intent
     *        false- default
     */
    fun onUrlNavigation(url: String): Boolean {
        // Returning false leaves the link to default handling. Return true only when the app
        // opened the link itself.
        return false
    }

    /**
     * A click event of a quick option link that indicates the app should navigate inside itself
     *
     * @param navTo - Content to show inside in conversation screen
     */
    fun onInAppNavigation(navTo: String) {}

    /**
     * Chat views are ready
     */
    fun onChatLoaded() {}
}
