package com.welrolix.convesationui.structure.controller

import com.integration.core.Department
import com.integration.core.UnavailableReason
import com.welrolix.convesationui.bold.BoldChatAvailability
import com.welrolix.convesationui.bold.model.BoldAccount
import com.welrolix.convesationui.bot.BotChatAvailability
import com.welrolix.nanoengine.Account
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.sdkcore.utils.Completion
import com.welrolix.sdkcore.utils.NRError
import kotlin.jvm.JvmStatic

class ChatAvailability {

    /**
     * Defaults describe an unavailable result with no reason or error. A channel's check fills in
     * [available], [reason] and [error] for the apiKey and departmentId it was asked about.
     */
    class AvailabilityResult(
        val apiKey: String = "",
        val departmentId: Long = 0,
        isAvailable: Boolean = false,
        var reason: UnavailableReason? = null,
        var error: NRError? = null
    ) {
        var available: Boolean = isAvailable

        val isAvailable: Boolean
            get() = available

        override fun toString(): String {
            return "[isAvailable]=$isAvailable, [reason]=$reason, [error]=$error"
        }
    }

    interface Callback : Completion<AvailabilityResult>

    /**
     * The departments of a live chat, or the error of the request.
     */
    class DepartmentsResult(val departments: List<Department>? = null, val error: NRError? = null)

    interface DepartmentsCallback : Completion<DepartmentsResult>

    companion object {

        /**
         * Each channel's own check, by account type; null for an account of no known channel.
         */
        private fun provider(account: Account): ChatAvailabilityProvider? = when (account) {
            is BoldAccount -> BoldChatAvailability()
            is BotAccount -> BotChatAvailability()
            else -> null
        }

        /**
         * JvmStatic lets Java call ChatAvailability.checkAvailability directly. A departmentId of
         * 0 asks about the chat as a whole.
         */
        @JvmStatic
        @JvmOverloads
        fun checkAvailability(account: Account, callback: Callback, departmentId: Long = 0) {
            // Accounts that are neither Bold nor Bot are ignored, and callback is never invoked.
            provider(account)?.checkAvailability(account, departmentId, callback)
        }

        /**
         * The departments the account's chat has agents available for.
         */
        @JvmStatic
        fun availableDepartments(account: Account, callback: DepartmentsCallback) {
            provider(account)?.availableDepartments(account, callback)
        }
    }
}
