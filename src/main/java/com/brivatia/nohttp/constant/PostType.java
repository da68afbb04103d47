package com.brivatia.nohttp.constant;

/**
 * How the body of a request bean is sent: JSON sends the request body as application/json, FORM sends
 * the params as a url-encoded form (or the request body as is, when one is set, with that type).
 */
public enum PostType {
    FORM, JSON
}
