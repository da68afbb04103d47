package com.brivatia.nohttp.interceptor;

/**
 * Hook that rewrites every request URL before it is sent (private deployments swap the default
 * service hosts for their own). Set with RequestConfig.Builder.builderPrivatizationInterceptor.
 */
public interface PrivatizationInterceptor {
    /**
     * @param url the URL as the request bean holds it
     * @return the URL to send
     */
    String privatizationInterceptor(String url);
}
