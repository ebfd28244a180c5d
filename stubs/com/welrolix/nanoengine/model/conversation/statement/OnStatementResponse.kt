// Stand-in for the maker's bot-engine client (not available), written from the project's callers.
package com.welrolix.nanoengine.model.conversation.statement

import android.util.Log
import com.welrolix.sdkcore.utils.NRError
import com.welrolix.sdkcore.utils.network.OnDataResponse
import com.welrolix.sdkcore.utils.network.Response
import java.lang.reflect.Type

/**
 * The callback of a request answered by a bot answer. Implementers override either onResponse;
 * the Response one hands its data to the other, or its error to onError.
 */
interface OnStatementResponse : OnDataResponse<StatementResponse> {

    fun onResponse(response: StatementResponse) {}

    override fun onResponse(response: Response<StatementResponse>) {
        response.data?.let { onResponse(it) }
            ?: onError(response.error ?: NRError("statement_error", "empty_response_error"))
    }

    override fun getType(): Type = StatementResponse::class.java

    /** A callback that logs errors; subclasses override what they need. */
    open class Defaults : OnStatementResponse {
        override fun onError(error: NRError) {
            Log.w("OnStatementResponse", "request failed: $error")
        }
    }
}
