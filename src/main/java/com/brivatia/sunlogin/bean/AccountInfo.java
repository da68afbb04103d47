/*
 * Holds two string codes in a plain mutable object with getters and setters; toString prints both
 * values exactly as stored, and unset codes print as null.
 */
package com.brivatia.sunlogin.bean;

public class AccountInfo {

    private String keyCode;
    private String fastCode;

    @Override
    public String toString() {
        return "AccountInfo{" +
                "keyCode='" + keyCode + '\'' +
                ", fastCode='" + fastCode + '\'' +
                '}';
    }

    public String getFastCode() {
        return fastCode;
    }

    public String getKeyCode() {
        return keyCode;
    }

    public void setFastCode(String fastCode) {
        this.fastCode = fastCode;
    }

    public void setKeyCode(String keyCode) {
        this.keyCode = keyCode;
    }


}
