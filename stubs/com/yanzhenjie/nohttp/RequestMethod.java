// Stand-in for the NoHttp library (com.yanzhenjie.nohttp, not served): HTTP methods of a request.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET, POST, PUT, MOVE, COPY, DELETE, HEAD, PATCH, OPTIONS, TRACE, CONNECT;

    /** Methods whose request carries a body (params, binaries or a defined body). */
    public boolean allowRequestBody() {
        return this == POST || this == PUT || this == PATCH || this == DELETE || this == MOVE || this == COPY;
    }
}
