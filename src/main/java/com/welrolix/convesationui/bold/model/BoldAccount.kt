/*
 * Wraps an Account built from an API key and forwards its extra-data and prechat calls to the
 * object returned by info(). validate reports an error only when the key is empty.
 */
package com.welrolix.convesationui.bold.model

import com.integration.core.LiveSession
import com.welrolix.nanoengine.Account
import com.welrolix.sdkcore.utils.NRError

/**
 * BoldAccount - account object used to initiate a BoldChat conversation.
 * @constructor
 * @param apiKey The api key for bold chat.
 */
class BoldAccount @JvmOverloads constructor(apiKey: String = "") : Account(apiKey) {

    fun addExtraData(vararg data: Pair<String, Any>){
        info().addExtraData(*data)
    }

    fun <T> getExtraData(dataKey: String): T? = info().getExtraData(dataKey)

    fun skipPrechat(){
        // The flag is set on the same info() object that holds the extra data. This class can only
        // set it to true.
        LiveSession.setSkipPrechat(this.info(), true)
    }

    fun removeExtraData(dataKey: String){
        info().removeExtraData(dataKey)
    }

    override fun toString(): String {
        return "BoldAccount:${info()}"
    }

    override fun validate(): NRError?{

        // takeIf keeps only an empty key. For example, the default "" yields the
        // missing_params_error NRError, while "abc" becomes null and validate returns null.
        return apiKey().takeIf { it.isEmpty() }?.let {
            NRError(
                "statement_error",
                "missing_params_error",
                "Chat can't be activated due to missing apiKey"
            )
        }
    }

}
