/*
 * Single no-argument callback invoked on application exit.
 */
package com.brivatia.sunlogin.interfaces;

public interface IApplicationExitListener {
    void onApplicationExit();
}
