// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.types

/** Second names the project uses for the same sdkcore.utils types. */
typealias Event = com.welrolix.sdkcore.utils.Event
typealias NRError = com.welrolix.sdkcore.utils.NRError
typealias ViewHolder = com.welrolix.sdkcore.utils.ViewHolder
