package com.welrolix.convesationui.async

import android.util.Log

import com.integration.async.core.UserInfo
import com.integration.core.LiveSession
import com.welrolix.nanoengine.Account

/** Account object holds data required while accessing WelroLix services such as apiKey and conversation info.
 *
 * @property apiKey - your Kompas apiKey provided from WelroLix.
 * */
class AsyncAccount(apiKey: String, applicationId: String = "") : Account(apiKey) {

    companion object {
        /**
         * Requires the "async:" prefix and two non-blank parts, for example "async:app1:key1". The
         * last part may itself contain colons.
         */
        private const val AsyncPattern = "^async:\\S+:\\S+"

        // splits an "async:<applicationId>:<apiKey>" formatted key into its application id and api key
        private fun extractDetails(apiKey:String) : Pair<String, String> {
            // limit = 3 keeps any further colons inside the api key, so "async:app:k:x" yields
            // ("app", "k:x").
            val asyncFormattedKey = apiKey.split(":", limit = 3)
            return  Pair(asyncFormattedKey[1], asyncFormattedKey[2])
        }

        internal fun isAsync(key: String): Boolean {
            return AsyncPattern.toRegex().matches(key)
        }

        internal fun getLiveApiKey(key: String) : String {
            return if (isAsync(key)) extractDetails(key).second else key
        }
    }

    init {
        if (isAsync(apiKey)) {
            try {
                val pair = extractDetails(apiKey)
                val appId = pair.first
                val asyncApiKey = pair.second

                // An applicationId argument wins over the application id taken from the key.
                LiveSession.setApplicationId(info(), applicationId.ifBlank { appId })
                // Replaces the full formatted key with just its api key part.
                setApiKey(asyncApiKey)
            } catch (ex:Exception) {
                Log.e("AsyncAccount", "malformed async formatted key")
            }
        } else {
            Log.w("AsyncAccount", "provided apiKey not an async format key")
            LiveSession.setApplicationId(info(), applicationId)
        }
        // A fresh default user id is set on every construction, whatever the key format.
        info().id = UserInfo.generateDefaultUserId()
    }
}
