/*
 * Contract for rewriting a read request, answered asynchronously through a callback.
 */
package com.welrolix.convesationui.structure.components

interface TTSReadAlterProvider {

    fun alter(readRequest: ReadRequest, callback: (ReadRequest?) -> Unit)
}
