package com.brivatia.sunlogin.entity;

/**
 * A remembered login account: the user name, its password (the account stores keep it empty),
 * whether to log in automatically, and the time of the last login used to order the list.
 */
public class AccountEntity {

    private String username;
    private String password;
    private boolean autologin;
    private long systime;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isAutologin() {
        return autologin;
    }

    public void setAutologin(boolean autologin) {
        this.autologin = autologin;
    }

    public long getSystime() {
        return systime;
    }

    public void setSystime(long systime) {
        this.systime = systime;
    }

    /**
     * The password is left out, so logging this object does not log it.
     */
    @Override
    public String toString() {
        return "AccountEntity{" +
                "username='" + username + '\'' +
                ", autologin=" + autologin +
                ", systime=" + systime +
                '}';
    }
}
