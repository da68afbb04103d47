/*
 * Plain holder for a fast-code string and its matching password, with one getter and one setter
 * each and no checks.
 */
package com.brivatia.sunlogin.bean;

public class Identifie {
    private String FastCodeStr;
    private String FastCodePwd;

    public String getFastCodePwd() {
        return FastCodePwd;
    }

    public String getFastCodeStr() {
        return FastCodeStr;
    }

    public void setFastCodePwd(String fastCodePwd) {
        FastCodePwd = fastCodePwd;
    }

    public void setFastCodeStr(String fastCodeStr) {
        FastCodeStr = fastCodeStr;
    }


}
