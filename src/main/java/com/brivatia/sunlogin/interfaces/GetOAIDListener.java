/*
 * Single callback that receives the OAID value as a string.
 */
package com.brivatia.sunlogin.interfaces;

public interface GetOAIDListener {
    void onGetOaid(String oaid);
}
