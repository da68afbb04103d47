package com.brivatia.nohttp.throwable;

/**
 * Error of a server call: a code and a message. An HTTP error answer arrives as
 * ApiException(httpCode, body), so callers read the server's error JSON from getErrorMsg(); a
 * request that got no answer at all arrives as ApiException(CODE_NET_ERROR, reason).
 */
public class ApiException extends Exception {
    /**
     * No answer from the server (no connection, timeout, cancelled). Same value as
     * Status.ERROR_STATUS_NET_ERROR, which the login screens show as a network error.
     */
    public static final int CODE_NET_ERROR = 411;

    private final int errorCode;
    private final String errorMsg;

    public ApiException(int errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public ApiException(int errorCode, String errorMsg, Throwable cause) {
        super(errorMsg, cause);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "ApiException{errorCode=" + errorCode + ", errorMsg=" + errorMsg + "}";
    }
}
