// Stand-in for the Umeng common SDK (not served): the callback of UMConfigure.getOaid.
package com.umeng.commonsdk.listener;

/**
 * Receives the device OAID, or null when there is none.
 */
public interface OnGetOaidListener {

    void onGetOaid(String oaid);
}
