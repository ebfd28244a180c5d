// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.bot

import com.welrolix.sdkcore.model.EventParams

/** A bot tracking event named [eventName]. */
class BotEventParams(val eventName: String) : EventParams() {
    var contextsNumber: String? = null
    var kbLanguage: String? = null
    var from: String? = null
    var to: String? = null
}

/** The tracking event of an answered question. */
class BotQueryEventParams : EventParams() {
    var answerReadUp: String? = null
    var questionLength: String? = null
    var answerLength: String? = null
    var answerCount: String? = null
    var from: String? = null
    var answerType: String? = null
    var kbLanguage: String? = null
}
