/*
 * Joins the timestamp and element-status contracts; every function declared here has an empty
 * body, so implementers override only what they need, though time still has to be supplied.
 */
package com.welrolix.convesationui.structure

import com.welrolix.nanoengine.model.configuration.StyleConfig
import com.welrolix.nanoengine.model.configuration.TimestampStyle

interface StatusbarAdapter : TimestampAdapter, ElementStatusAdapter {
    override fun setDefaultTimestampStyle(defaultTimestampStyle: TimestampStyle) {}

    override fun setTimestampStyle(timestampStyle: TimestampStyle) {}

    fun setStatusTextStyle(textStyle: StyleConfig) {}

    fun enableStatusbar(enable: Boolean) {}

    fun setStatusMargins(left: Int, top: Int, right: Int, bottom: Int) {}

    override fun clear() {}

    fun setStatusbarAlignment(alignment: Int) {}
}
