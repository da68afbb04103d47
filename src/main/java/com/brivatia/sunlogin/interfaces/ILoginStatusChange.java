/*
 * Signals a logout, and any login-state change carried as a boolean.
 */
package com.brivatia.sunlogin.interfaces;

public interface ILoginStatusChange {
    void onLogout();

    void onLoginStatusChange(boolean isLogin);
}
