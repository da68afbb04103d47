package com.brivatia.nohttp.bean;

import com.brivatia.nohttp.constant.PostType;

/**
 * One server call for HttpRequestUtils.doRealRequest. The answer body is emitted as T (the calls in
 * this app all use String).
 *
 * @param <T> type the answer is emitted as
 */
public class RequestBean<T> extends BaseRequestBean<RequestBean<T>> {
    private PostType postType = PostType.FORM;
    /**
     * Body sent as is (JSON text for PostType.JSON); when set, params travel in the query string.
     */
    private String requestBody;
    /**
     * true: the answer is to be handed over as it arrived, past any response interceptor. The
     * RequestConfig of this app registers none, so answers always arrive as sent; the flag is kept
     * so callers can state it.
     */
    private boolean abortResponseInterceptor;

    public PostType getPostType() {
        return postType;
    }

    public RequestBean<T> setPostType(PostType postType) {
        this.postType = postType == null ? PostType.FORM : postType;
        return this;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public RequestBean<T> setRequestBody(String requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    public RequestBean<T> isAbortResponseInterceptor(boolean abort) {
        this.abortResponseInterceptor = abort;
        return this;
    }

    public boolean isAbortResponseInterceptor() {
        return abortResponseInterceptor;
    }
}
