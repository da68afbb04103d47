/*
 * Empty OnPluginStateListener for RemoteClientJNI; every plugin state event is ignored unless
 * overridden.
 */
package com.brivatia.sunlogin.wrapper;

import com.brivatia.sunlogin.jni.RemoteClientJNI;

public class PluginConnectStateWrapper implements RemoteClientJNI.OnPluginStateListener{
    @Override
    public void OnPluginStateEvent(int i, int i1, String s) {

    }
}
