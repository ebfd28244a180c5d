/*
 * Fixes the floating text adapter's data type to Unit, which carries no value.
 */
package com.welrolix.convesationui.views

interface QueueCmpAdapter: FloatingTextCmpAdapter<Unit>
