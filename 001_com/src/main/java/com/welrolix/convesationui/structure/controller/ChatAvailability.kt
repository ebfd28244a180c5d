package com.welrolix.convesationui.structure.controller

import com.integration.core.UnavailableReason
import com.welrolix.convesationui.bold.BoldChatHandler
import com.welrolix.convesationui.bold.model.BoldAccount
import com.welrolix.convesationui.bot.BotChatHandler
import com.welrolix.nanoengine.Account
import com.welrolix.nanoengine.bot.BotAccount
import com.welrolix.sdkcore.utils.Completion
import com.welrolix.sdkcore.utils.NRError
import kotlin.jvm.JvmStatic

class ChatAvailability {

    /**
     * Defaults describe an unavailable result with no reason or error.
     */
    class AvailabilityResult(
        val isAvailable: Boolean = false,
        val reason: UnavailableReason? = null,
        val error: NRError? = null
    ) {
        override fun toString(): String {
            return "[isAvailable]=$isAvailable, [reason]=$reason, [error]=$error"
        }
    }

    interface Callback : Completion<AvailabilityResult>

    companion object {

        /**
         * JvmStatic lets Java call ChatAvailability.checkAvailability directly.
         */
        @JvmStatic
        fun checkAvailability(account: Account, callback: Callback) {
            // Accounts that are neither Bold nor Bot are ignored, and callback is never invoked.
            when (account) {
                is BoldAccount -> BoldChatHandler.checkAvailability(account, callback)
                is BotAccount -> BotChatHandler.checkAvailability(account, callback)
                else -> {}
            }
        }
    }
}
