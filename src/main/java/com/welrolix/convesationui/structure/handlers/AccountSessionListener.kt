package com.welrolix.convesationui.structure.handlers

/**
 * Whoever keeps the account's session data; an AccountListenerEvent carries a call to run on it.
 */
interface AccountSessionListener
