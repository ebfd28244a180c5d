package com.welrolix.convesationui.views

/**
 * The status icon settings of a bubble: the older name of [StatusIconConfig].
 */
typealias StatusIcon = StatusIconConfig
