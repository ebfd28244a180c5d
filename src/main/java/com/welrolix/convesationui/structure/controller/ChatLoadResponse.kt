/*
 * Result of startChat: the conversation fragment, or a null fragment with the error when the
 * account fails validation or no handler takes it.
 */
package com.welrolix.convesationui.structure.controller

import android.support.v4.app.Fragment
import com.welrolix.sdkcore.utils.DataStructure
import com.welrolix.sdkcore.utils.NRError

class ChatLoadResponse(fragment: Fragment?, error: NRError? = null): DataStructure<Fragment>(fragment,error) {

    val fragment: Fragment?
        get() = data
}
