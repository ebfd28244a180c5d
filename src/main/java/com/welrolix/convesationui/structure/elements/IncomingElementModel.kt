/*
 * Optional incoming-element data for persistent options, article id and feedback value; each
 * defaults to null.
 */
package com.welrolix.convesationui.structure.elements

import com.welrolix.nanoengine.model.conversation.statement.QuickOption

interface IncomingElementModel: ElementModel {
    val elemPersistentOptions: List<QuickOption>? get() = null
    val elemArticleId: String? get() = null
    val elemFeedbackValue: String? get() = null
}
