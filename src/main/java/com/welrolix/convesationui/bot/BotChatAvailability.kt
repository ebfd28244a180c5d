/*
 * Reports bot chat availability without any lookup. Every department check completes as available
 * with the account's API key, and the department listing completes with a default result.
 */
package com.welrolix.convesationui.bot

import com.welrolix.convesationui.structure.controller.ChatAvailability
import com.welrolix.convesationui.structure.controller.ChatAvailabilityProvider
import com.welrolix.nanoengine.AccountInfo

class BotChatAvailability : ChatAvailabilityProvider {

    override fun checkAvailability(account: AccountInfo, departmentId:Long, callback: ChatAvailability.Callback) {

        // The callback runs synchronously, so callers get the result before this method returns.
        callback.onComplete(ChatAvailability.AvailabilityResult(apiKey = account.apiKey, departmentId = departmentId, isAvailable = true))
    }

    override fun availableDepartments(account: AccountInfo, callback: ChatAvailability.DepartmentsCallback) {
        callback.onComplete(ChatAvailability.DepartmentsResult())
    }
}
