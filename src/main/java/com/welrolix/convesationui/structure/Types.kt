/*
 * Read-only Calendar extension properties, each returning get() of the field with the same name.
 */
package com.welrolix.convesationui.structure

import java.util.Calendar

/**
 * Calendar.MONTH is zero-based, so January reads as 0.
 */
val Calendar.YEAR get() = get(Calendar.YEAR)
val Calendar.MONTH get() = get(Calendar.MONTH)
val Calendar.DAY_OF_MONTH get() = get(Calendar.DAY_OF_MONTH)
