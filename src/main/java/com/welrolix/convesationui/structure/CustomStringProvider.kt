/*
 * String provider with an extra provide overload that takes an id and format arguments.
 */
package com.welrolix.convesationui.structure

import com.welrolix.sdkcore.utils.DataProvider

interface CustomStringProvider : DataProvider<String,String> {
        fun provide(id: String, vararg formatArgs: String) : String
}
