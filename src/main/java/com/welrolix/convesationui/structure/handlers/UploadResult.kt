/*
 * Wraps an upload outcome: a message string on success, or an NRError on failure.
 */
package com.welrolix.convesationui.structure.handlers

import com.welrolix.sdkcore.utils.DataStructure
import com.welrolix.sdkcore.utils.NRError

class UploadResult(uri:String?, error: NRError? = null): DataStructure<String>(uri, error)
