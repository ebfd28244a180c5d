/*
 * Timestamp view contract: implementers supply time and both style setters, whose argument
 * defaults to an empty style.
 */
package com.welrolix.convesationui.structure

import com.welrolix.nanoengine.model.configuration.TimestampStyle

interface TimestampAdapter{
    var time:Long
    fun enableTimestamp(enable: Boolean) {}
    fun setDefaultTimestampStyle(defaultTimestampStyle: TimestampStyle = TimestampStyle.empty())
    fun setTimestampStyle(timestampStyle: TimestampStyle = TimestampStyle.empty())
    fun clear() {}
}
