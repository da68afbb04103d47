package com.brivatia.nohttp.constant;

/**
 * HTTP methods a request bean can use; TransformUtils maps them onto the HTTP library's methods.
 */
public enum RequestMethod {
    GET, POST, PUT, DELETE, HEAD, PATCH, OPTIONS
}
