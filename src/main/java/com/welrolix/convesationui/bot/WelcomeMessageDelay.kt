/*
 * Suspends the calling coroutine for 1000 ms without blocking its thread.
 */
package com.welrolix.convesationui.bot

import kotlinx.coroutines.delay

internal suspend fun welcomeMessageDelay() {
    delay(1000)
}
