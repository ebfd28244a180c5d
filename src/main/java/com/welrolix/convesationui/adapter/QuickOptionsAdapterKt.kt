package com.welrolix.convesationui.adapter

/**
 * Log tag shared by the adapter's error messages.
 */
const val TAG_QuickOptionsAdapter = "QuickOptionsAdapter"
