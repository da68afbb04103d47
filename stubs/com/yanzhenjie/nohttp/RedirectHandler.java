// Stand-in for the NoHttp library (com.yanzhenjie.nohttp, not served): decides how a 3xx answer is followed.
package com.yanzhenjie.nohttp;

public interface RedirectHandler {
    /** @return true to stop at the 3xx answer and deliver it as the response. */
    boolean isDisallowedRedirect(Headers responseHeaders);

    /** @return the request to send next, usually aimed at {@link Headers#getLocation()}. */
    BasicRequest<?> onRedirect(BasicRequest<?> request, Headers responseHeaders);
}
