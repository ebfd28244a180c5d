/*
 * Exposes feedback and quick-option providers read from a ChatUIProvider's incoming-element
 * provider at construction.
 */
package com.welrolix.convesationui.structure.providers

class BotUiProvider(chatUIProvider: ChatUIProvider) {

    var feedbackUIProvider: FeedbackUIProvider = chatUIProvider.chatElementsUIProvider.incomingUIProvider.feedbackUIProvider

    var optionsUIProvider: QuickOptionUIProvider = chatUIProvider.chatElementsUIProvider.incomingUIProvider.quickOptionsUIProvider

}
