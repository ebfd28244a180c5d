/*
 * Joins the QuickOption container contract with the optional adapter hook, forming one
 * options-view type.
 */
package com.welrolix.convesationui.views

import com.welrolix.convesationui.structure.OptionsContainer
import com.welrolix.nanoengine.model.conversation.statement.QuickOption

interface ChatElementOptionsAdapter : OptionsContainer<QuickOption>, ElementOptionsHandler
