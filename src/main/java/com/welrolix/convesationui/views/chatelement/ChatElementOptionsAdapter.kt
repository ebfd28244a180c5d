/*
 * Combines a container of quick options with the adapter-setting hook of ElementOptionsHandler.
 */
package com.welrolix.convesationui.views.chatelement

import com.welrolix.convesationui.views.OptionsContainer
import com.welrolix.nanoengine.model.conversation.statement.QuickOption

interface ChatElementOptionsAdapter : OptionsContainer<QuickOption>, ElementOptionsHandler
