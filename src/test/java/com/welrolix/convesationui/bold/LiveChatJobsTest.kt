package com.welrolix.convesationui.bold

import android.os.Looper
import com.integration.bold.Operator
import com.integration.core.UnavailableReason
import com.welrolix.convesationui.async.AsyncAccount
import com.welrolix.convesationui.async.createAsyncDetails
import com.welrolix.convesationui.bold.model.BoldAccount
import com.welrolix.convesationui.structure.controller.ChatAvailability
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The live-chat jobs, on the live-chat stand-in; the test plays the agent through Operator.
 */
@RunWith(RobolectricTestRunner::class)
class LiveChatJobsTest {

    @Before
    fun setUp() = Operator.reset()

    @After
    fun tearDown() = Operator.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun availabilityAndDepartmentsFollowTheAgent() {
        val account = BoldAccount(ApiKey)
        val results = mutableListOf<ChatAvailability.AvailabilityResult>()
        val callback = object : ChatAvailability.Callback {
            override fun onComplete(result: ChatAvailability.AvailabilityResult) {
                results += result
            }
        }
        val departments = mutableListOf<ChatAvailability.DepartmentsResult>()
        val departmentsCallback = object : ChatAvailability.DepartmentsCallback {
            override fun onComplete(result: ChatAvailability.DepartmentsResult) {
                departments += result
            }
        }

        ChatAvailability.checkAvailability(account, callback)
        ChatAvailability.availableDepartments(account, departmentsCallback)
        idle()
        Operator.goOffline()
        ChatAvailability.checkAvailability(account, callback)
        ChatAvailability.availableDepartments(account, departmentsCallback)
        idle()

        assertEquals(listOf(true, false), results.map { it.isAvailable })
        assertEquals(UnavailableReason.NoOperators, results[1].reason)
        assertEquals(listOf(listOf("Sales", "Support"), emptyList()), departments.map { it.departments!!.map { d -> d.name } })
    }

    @Test
    fun asyncKeyGivesItsApplicationIdApiKeyAndDetails() {
        val details = AsyncAccount("async:app-1:key-1").createAsyncDetails()
        assertEquals("key-1", details.apiKey)
        assertEquals("app-1", details.applicationId)
        assertTrue(details.shouldStartNewChat)

        // an application id given beside the key wins
        assertEquals("app-2", AsyncAccount("async:app-1:key-1", "app-2").createAsyncDetails().applicationId)
    }

    companion object {
        /** The api key the live-chat stand-in's data file knows. */
        const val ApiKey = "live-chat-demo-key"
    }
}
