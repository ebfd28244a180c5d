/*
 * Overrides nothing, so every ChatEventListener member must have a default body.
 */
package com.welrolix.convesationui.structure

class DummyChatListener : ChatEventListener
