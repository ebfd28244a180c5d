package com.welrolix.convesationui.structure.controller

import com.welrolix.nanoengine.Account
import com.welrolix.nanoengine.bot.BotAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatAvailabilityTest {

    private fun check(account: Account): ChatAvailability.AvailabilityResult? {
        var result: ChatAvailability.AvailabilityResult? = null
        ChatAvailability.checkAvailability(account, object : ChatAvailability.Callback {
            override fun onComplete(checked: ChatAvailability.AvailabilityResult) {
                result = checked
            }
        }, 7)
        return result
    }

    @Test
    fun availabilityIsCheckedByTheAccountsChannel() {
        val bot = check(BotAccount("bot-key"))!!
        assertTrue(bot.isAvailable)
        assertEquals("bot-key", bot.apiKey)
        assertEquals(7L, bot.departmentId)

        // An account of no known channel gets no answer.
        assertNull(check(Account("other-key")))
    }
}
