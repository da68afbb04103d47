// Stand-in for the NoHttp library (com.yanzhenjie.nohttp, not served): the outcome of one request, either a
// parsed result or the exception that stopped it (a non-2xx answer comes as error.ServerError).
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.Headers;

public class Response<T> {
    private final Request<T> request;
    private final Headers headers;
    private final T result;
    private final Exception exception;

    public Response(Request<T> request, Headers headers, T result, Exception exception) {
        this.request = request;
        this.headers = headers;
        this.result = result;
        this.exception = exception;
    }

    public Request<T> request() {
        return request;
    }

    /** Response headers, or null when no answer arrived (connection failure, cancel). */
    public Headers getHeaders() {
        return headers;
    }

    public int responseCode() {
        return headers == null ? 0 : headers.getResponseCode();
    }

    public boolean isSucceed() {
        return exception == null;
    }

    public T get() {
        return result;
    }

    public Exception getException() {
        return exception;
    }
}
