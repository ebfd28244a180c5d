/*
 * Joins OptionsContainer of QuickOption with ElementOptionsHandler. Both overrides just delegate
 * to a super implementation. setItems names OptionsContainer because Kotlin needs a qualified
 * super when more than one supertype provides the member.
 */
package com.welrolix.convesationui.views.chatelement

import com.welrolix.convesationui.adapter.QuickOptionsAdapter
import com.welrolix.convesationui.views.OptionsContainer
import com.welrolix.nanoengine.model.conversation.statement.QuickOption

interface ChatElementOptionsContainer: OptionsContainer<QuickOption>, ElementOptionsHandler{

    override fun setItems(dataItems: List<QuickOption>?){
        super<OptionsContainer>.setItems(dataItems)
    }

    override fun setOptionsAdapter(adapter: QuickOptionsAdapter) {
        super.setOptionsAdapter(adapter)
    }
}
