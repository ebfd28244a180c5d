/*
 * Shared integer constants for colour, size and resource values.
 */
package com.welrolix.convesationui.structure

const val NoneColor = -666
const val NoneSize = -1
const val NoneRes = -1
