// Stand-in for the NoHttp library (com.yanzhenjie.nohttp, not served): a request whose answer body is parsed
// into Result.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.BasicRequest;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.RequestMethod;

public abstract class Request<Result> extends BasicRequest<Request<Result>> {

    public Request(String url, RequestMethod requestMethod) {
        super(url, requestMethod);
    }

    /** Turns the raw answer body into the result type. */
    public abstract Result parseResponse(Headers responseHeaders, byte[] responseBody) throws Exception;
}
