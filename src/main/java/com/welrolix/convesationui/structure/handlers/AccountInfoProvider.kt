/*
 * Combines an asynchronous AccountInfo provider and an account session listener with a method for
 * pushing new account data.
 */
package com.welrolix.convesationui.structure.handlers

import com.welrolix.nanoengine.AccountInfo
import com.welrolix.sdkcore.utils.AsyncDataProvider

interface AccountInfoProvider : AsyncDataProvider<AccountInfo, AccountInfo>, AccountSessionListener {

    fun update(account: AccountInfo)

    @Deprecated("Method was renamed. Please use only \"update\" method",
            ReplaceWith("account.update()"), level = DeprecationLevel.ERROR)
    /**
     * ERROR level blocks every Kotlin caller; the body only delegates to update.
     */
    fun updateAccountInfo(account: AccountInfo) = update(account)
}
