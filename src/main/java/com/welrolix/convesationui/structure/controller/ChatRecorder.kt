/*
 * Records chat elements for the bot transcript by listening to them as a ChatElementListener. The
 * default bodies only log, and the default fetch gives its callback the parser's result for an
 * empty list.
 */
package com.welrolix.convesationui.structure.controller

import android.util.Log
import com.welrolix.convesationui.structure.history.ChatElementListener
import com.welrolix.sdkcore.model.StatementScope

interface ChatRecorder: ChatElementListener {
    fun start(scope: StatementScope) { Log.d("ChatRecorder", "Dummy: start()") }
    fun stop() { Log.d("ChatRecorder", "Dummy: stop()") }
    fun clear() { Log.d("ChatRecorder", "Dummy: clear()") }
    fun <PARSER: Any> fetch(parser: StorableElementParser<PARSER>, callback:(PARSER) -> Unit) { Log.d("ChatRecorder", "Dummy: fetch()")
        callback.invoke(parser.parse(listOf()))
    }
    fun release() { Log.d("ChatRecorder", "Dummy: release()") }
}
