/*
 * Receives the android.net.Network that became available or was lost.
 */
package com.brivatia.sunlogin.interfaces;

import android.net.Network;

public interface INetChanged {
    void onAvailable(Network network);
    void onLost(Network network);
}
