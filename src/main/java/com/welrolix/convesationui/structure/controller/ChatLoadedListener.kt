/*
 * Completion the host passes to startChat, called exactly once before startChat returns.
 */
package com.welrolix.convesationui.structure.controller

import com.welrolix.sdkcore.utils.Completion

interface ChatLoadedListener: Completion<ChatLoadResponse>
