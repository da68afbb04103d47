/*
 * Single no-argument callback that signals a risk-control event.
 */
package com.brivatia.sunlogin.interfaces;

public interface IRiskControlListener {
    void onRiskControl();
}
