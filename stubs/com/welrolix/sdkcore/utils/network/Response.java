// Stand-in for the maker's SDK (not available), written from the project's callers.
package com.welrolix.sdkcore.utils.network;

import com.welrolix.sdkcore.utils.NRError;

/**
 * The answer to a request: its data or its error. Declared in Java so that Kotlin callers can use
 * both getData() and .data.
 */
public class Response<T> {
    private final HttpRequest request;
    private final T data;
    private final NRError error;

    public Response(HttpRequest request, T data, NRError error) {
        this.request = request;
        this.data = data;
        this.error = error;
    }

    public HttpRequest getRequest() {
        return request;
    }

    public T getData() {
        return data;
    }

    public NRError getError() {
        return error;
    }

    @Override
    public String toString() {
        return "Response(" + request.getRequestId() + ", data=" + data + ", error=" + error + ")";
    }
}
