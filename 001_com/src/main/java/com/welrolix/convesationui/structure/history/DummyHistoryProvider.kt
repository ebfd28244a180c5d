@file:Suppress("DEPRECATION_ERROR") // HistoryProvider is kept for these older injector classes

package com.welrolix.convesationui.structure.history

/**
 * Declares no members, so every HistoryProvider member must have a default body.
 */
class DummyHistoryProvider : HistoryProvider
