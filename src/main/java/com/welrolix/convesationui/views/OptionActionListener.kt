package com.welrolix.convesationui.views

import com.welrolix.nanoengine.model.conversation.statement.QuickOption

/**
 * Position matches the index in the list given to setOptions.
 */
interface OptionActionListener {
    /**
     * @param [option] the selected option.
     * @param [position] the index of the option on the options list. */
    fun onSelected(option: QuickOption, position: Int)
}
