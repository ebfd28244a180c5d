/*
 * Both checks answer through callbacks rather than return values, so an implementation may
 * complete them later.
 */
package com.welrolix.convesationui.structure.controller

import com.welrolix.nanoengine.AccountInfo

/**
 * A channel's availability check, which [ChatAvailability] picks by account type.
 */
interface ChatAvailabilityProvider {

    fun checkAvailability(account: AccountInfo, departmentId: Long, callback: ChatAvailability.Callback)

    fun availableDepartments(account: AccountInfo, callback: ChatAvailability.DepartmentsCallback)
}
