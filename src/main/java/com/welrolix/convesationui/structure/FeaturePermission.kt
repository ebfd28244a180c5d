/*
 * Permission request tied to a feature key. Its default enabled state is looked up from
 * UiConfigurations when the object is built.
 */
package com.welrolix.convesationui.structure

class FeaturePermission(val key: String, permission: String = "", requestCode : Int = 0): PermissionRequest(permission, requestCode) {
     val defaultVal = UiConfigurations.FeaturesDefaults.isEnabled(key)
}
