/*
 * Defines the user-action event: each UserEvent has the type UserAction, an action string and
 * optional data, and the companion lists the known action names. The class is open so that
 * subclasses such as IncomingElementEvent can add fields.
 */
package com.welrolix.convesationui.structure.model

import android.support.annotation.StringDef

import com.welrolix.sdkcore.types.Event

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

/**
 * JvmOverloads gives Java callers constructors that take one, two or three arguments.
 */
open class UserEvent @JvmOverloads constructor(val action: String, data: Any? = null, postEvent: (() -> Unit)? = null):
        Event( UserAction, data, postEvent ){
    companion object {
        const val QuickOptionSelection = "quick_option_selection"
        const val ActionOptionSelection = "option_selection"
        const val ActionArticle = "open_article"
        const val ActionLinkedArticle = "linked_article"
        const val ActionLink = "link_clicked"
        const val ActionPhone = "phone_number_clicked"
        const val ActionFeedback = "feedback"
        const val ActionUpload = "upload"

        /**
         * A source-only lint check over all eight action constants above.
         */
        @StringDef(QuickOptionSelection, ActionOptionSelection, ActionArticle, ActionLinkedArticle, ActionLink, ActionPhone, ActionFeedback, ActionUpload)
        @Retention(AnnotationRetention.SOURCE)
        @Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.CONSTRUCTOR)
        annotation class Actions
    }
}
