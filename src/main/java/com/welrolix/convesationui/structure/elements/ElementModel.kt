/*
 * Read-only view of an element's timestamp, content and scope.
 */
package com.welrolix.convesationui.structure.elements

import com.welrolix.sdkcore.model.StatementScope

interface ElementModel {

    val elemTimestamp: Long
    val elemContent: String
    val elemScope: StatementScope
}
