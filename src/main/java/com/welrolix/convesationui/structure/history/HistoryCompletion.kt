/*
 * Narrows the generic Completion to lists of chat elements for history results.
 */
package com.welrolix.convesationui.structure.history

import com.welrolix.convesationui.structure.elements.ChatElement
import com.welrolix.sdkcore.utils.Completion

interface HistoryCompletion: Completion<List<ChatElement>>
