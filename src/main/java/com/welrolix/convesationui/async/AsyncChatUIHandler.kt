/*
 * Builds the AsyncDetails for an async chat from an AccountInfo, reading application id, user
 * info, language, sender and last received message id from the session stores keyed by the
 * account's info object.
 */
package com.welrolix.convesationui.async

import android.util.Log

import com.integration.async.core.AsyncDetails
import com.integration.core.AsyncSession
import com.integration.core.LiveSession
import com.welrolix.nanoengine.AccountInfo

fun AccountInfo.createAsyncDetails() : AsyncDetails = run {
    info.run {
        AsyncDetails(
            apiKey = apiKey,
            applicationId = LiveSession.getApplicationId(this),
            userInfo = AsyncSession.getUserInfo(this)
        ).apply {
            // Inside apply, this is the AsyncDetails, so this@run is needed to reach the info
            // object.
            language = LiveSession.getLanguage(this@run)
            ackTimeout = 6_000L
            senderId = AsyncSession.getSenderId(this@run)
            lastReceivedId = AsyncSession.getLastReceivedMessageId(this@run)
            Log.v("AsyncSession","creating AsyncDetails with lastReceivedMessage $lastReceivedId")
            // A stored flag wins; with none stored, a new chat starts only when no sender id is
            // saved.
            shouldStartNewChat = AsyncSession.getShouldStartNewChat(this@run) ?: (senderId == null)
            (getConfiguration("domainPostfix") as String?)?.let { domainPostfix = it }
        }
    }
}
