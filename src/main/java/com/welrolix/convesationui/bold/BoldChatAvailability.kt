/*
 * Implements ChatAvailabilityProvider on the BoldChat availability API. checkAvailability asks
 * whether chat can start for one department, and availableDepartments fetches the department list
 * for the account's api key. Every listener outcome is handed to the caller's callback wrapped in
 * runMain, not invoked directly on the listener's call.
 */
package com.welrolix.convesationui.bold

import com.integration.bold.BoldChat
import com.integration.bold.boldchat.visitor.api.ChatAvailabilityListener
import com.integration.bold.boldchat.visitor.api.DepartmentsResponse
import com.integration.core.Department
import com.integration.core.LiveSession
import com.integration.core.UnavailableReason
import com.welrolix.convesationui.parseErrorCode
import com.welrolix.convesationui.structure.controller.ChatAvailability
import com.welrolix.convesationui.structure.controller.ChatAvailabilityProvider
import com.welrolix.nanoengine.AccountInfo
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.runMain

class BoldChatAvailability : ChatAvailabilityProvider {

    override fun checkAvailability(account: AccountInfo, departmentId: Long, callback: ChatAvailability.Callback) {

        // Shared by all three listener outcomes, so each one delivers its result the same way.
        val callbackOnMain = { result:ChatAvailability.AvailabilityResult ->
            runMain{ callback.onComplete(result) }
        }

        // One result object is seeded with the api key and department id, then completed by
        // whichever listener method fires. The visitor id comes from the live session of the
        // account info.
        ChatAvailability.AvailabilityResult(
            account.apiKey, departmentId
        ).let { data ->

            BoldChat.ChatAvailability().checkAvailability(
                data.apiKey, LiveSession.getVisitorId(account.info), data.departmentId, object: ChatAvailabilityListener {
                    override fun onChatAvailable() {
                        data.available = true
                        callbackOnMain(data)
                    }

                    override fun onChatUnavailable(unavailableReason: UnavailableReason) {
                        data.available = false
                        data.reason = unavailableReason
                        callbackOnMain(data)
                    }

                    // A failure counts as unavailable with reason Error. The numeric failType goes
                    // to parseErrorCode together with "Unknown", and the listener's message rides
                    // along in the NRError.
                    override fun onChatAvailabilityFailed(failType: Int, message: String?) {
                        data.available = false
                        data.reason = UnavailableReason.Error
                        data.error = NRError(parseErrorCode(failType, "Unknown"), message)
                        callbackOnMain(data)
                    }
                }
            )
        }
    }

    override fun availableDepartments(account: AccountInfo, callback: ChatAvailability.DepartmentsCallback) {

        // Each branch sets only one of the departments or error arguments of DepartmentsResult.
        BoldChat.ChatAvailability().availableDepartments(account.apiKey, object: DepartmentsResponse{
            override fun onResponse(response: List<Department>) {
                runMain{  callback.onComplete(ChatAvailability.DepartmentsResult(departments = response)) }
            }

            override fun onError(error: NRError) {
                runMain{  callback.onComplete(ChatAvailability.DepartmentsResult(error = error)) }
            }
        })

    }
}
