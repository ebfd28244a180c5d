/*
 * Event named actionRequest that carries a function to run against an AccountSessionListener.
 */
package com.welrolix.convesationui.structure

import com.welrolix.convesationui.structure.handlers.AccountSessionListener
import com.welrolix.sdkcore.utils.Event

internal class AccountListenerEvent(val listenerInvoke: (AccountSessionListener) -> Unit): Event("actionRequest")
