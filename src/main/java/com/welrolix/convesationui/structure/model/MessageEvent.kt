/*
 * An Event of type Message whose message property casts the event data back to Statement.
 */
package com.welrolix.convesationui.structure.model

import com.welrolix.sdkcore.model.Statement
import com.welrolix.sdkcore.types.Event

class MessageEvent @JvmOverloads constructor(message: Statement, postEvent: (() -> Unit)? = null)
    : Event( Message, message, postEvent){

    val message: Statement
        get() = data as Statement
}
