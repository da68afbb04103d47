/*
 * Wraps a login result code and message in the ApiException type by passing both to its
 * constructor.
 */
package com.brivatia.sunlogin.bean;

import com.brivatia.nohttp.throwable.ApiException;

public class LoginResultEvent extends ApiException{

    public LoginResultEvent(int code, String errMsg) {
        super(code, errMsg);
    }
}
