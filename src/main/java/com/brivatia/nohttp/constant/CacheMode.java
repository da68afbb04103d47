package com.brivatia.nohttp.constant;

/**
 * Cache use of a request. Nothing in this app caches answers, so requests go to the network
 * (ONLY_REQUEST_NETWORK is the default).
 */
public enum CacheMode {
    DEFAULT, ONLY_REQUEST_NETWORK, REQUEST_NETWORK_FAILED_READ_CACHE, IF_NONE_CACHE_REQUEST_NETWORK, ONLY_READ_CACHE
}
