package com.welrolix.convesationui.bold

import com.integration.core.FileUploadInfo
import kotlin.reflect.KMutableProperty

/**
 * Sets "extra" only if a mutable member of that name exists; otherwise, or if the setter throws,
 * nothing happens.
 */
private fun FileUploadInfo.extra(extra: Any?) {
    try {
        (this::class.members.find { it.name == "extra" } as? KMutableProperty<*>)?.setter?.call(this, extra)
    } catch (ex: Exception)  {
        // Not Mutable
    }
}
