package com.brivatia.sunlogin.bean;

/**
 * Result of creating a customized package host: the server code (0 is success), its message,
 * the host key (sunlogin code) and the access password to store.
 */
public class PackageCreateBean {

    private int code;
    private String message;
    private String key;
    private String password;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The password is left out, so logging this object does not log it.
     */
    @Override
    public String toString() {
        return "PackageCreateBean{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", key='" + key + '\'' +
                '}';
    }
}
