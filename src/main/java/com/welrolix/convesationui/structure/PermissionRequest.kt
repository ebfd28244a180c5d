/*
 * Open, mutable holder that pairs a permission name with its request code.
 */
package com.welrolix.convesationui.structure

open class PermissionRequest(var permission: String = "", var requestCode:Int = 0)
