/*
 * Wraps a FeaturePermission as a featurePermissionRequest action whose optional callback receives
 * a Boolean result.
 */
package com.welrolix.convesationui.structure

import com.integration.core.ActionRequestEvent

class PermissionActionEvent(featurePermission: FeaturePermission, callback: ((Boolean) -> Unit)? = null): ActionRequestEvent<FeaturePermission, Boolean>("featurePermissionRequest", featurePermission, callback)
