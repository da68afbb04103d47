// Stand-in for the NoHttp library (com.yanzhenjie.nohttp, not served): cache modes. The stand-in keeps no
// response cache, so every mode goes to the network; the value is carried for callers that read it back.
package com.yanzhenjie.nohttp.rest;

public enum CacheMode {
    DEFAULT, REQUEST_NETWORK_FAILED_READ_CACHE, IF_NONE_CACHE_REQUEST_NETWORK, ONLY_REQUEST_NETWORK,
    ONLY_READ_CACHE, NONE_CACHE_REQUEST_NETWORK
}
