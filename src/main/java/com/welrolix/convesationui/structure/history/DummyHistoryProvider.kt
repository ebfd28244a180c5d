@file:Suppress("DEPRECATION_ERROR") // the older HistoryProvider, kept beside ChatElementListener

package com.welrolix.convesationui.structure.history

/**
 * Declares no members, so every HistoryProvider member must have a default body.
 */
class DummyHistoryProvider : HistoryProvider
