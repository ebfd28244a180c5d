/*
 * Timestamp contract holding a time value, an enable flag and style setters; only clear() has a
 * default body.
 */
package com.welrolix.convesationui.structure

import com.welrolix.nanoengine.model.configuration.TimestampStyle

interface TimestampHolder {

    var time : Long

    fun setTimestampStyle(defaultTimestampStyle: TimestampStyle? = null)
    fun setDefaultTimestampStyle(defaultTimestampStyle: TimestampStyle?)

    var enableTimestamp: Boolean

    fun clear() {}
}
