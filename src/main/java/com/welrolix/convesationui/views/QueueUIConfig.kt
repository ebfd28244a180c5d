/*
 * Holds one mutable Boolean setting, enableCancel, which starts as true until a caller changes it.
 */
package com.welrolix.convesationui.views

class QueueUIConfig {
    var enableCancel: Boolean = true
}
