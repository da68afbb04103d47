// Stand-in for the NoHttp library (com.yanzhenjie.nohttp, not served): the server answered with a status
// outside 2xx. The message is the answer body, so callers can read the server's error JSON from it.
package com.yanzhenjie.nohttp.error;

public class ServerError extends Exception {
    private final int responseCode;

    public ServerError(int responseCode, String body) {
        super(body);
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
