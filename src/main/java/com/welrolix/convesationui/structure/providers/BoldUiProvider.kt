/*
 * Copies the queue provider reference once at construction, so later changes in ChatUIProvider are
 * not reflected here.
 */
package com.welrolix.convesationui.structure.providers

class BoldUiProvider(chatUIProvider: ChatUIProvider) {

    var queueCmpUIProvider: QueueCmpUIProvider = chatUIProvider.queueCmpUIProvider
}
