package com.brivatia.sunlogin.interfaces;

/**
 * showRequestDialog receives the plugin name, peer name and user id to show; onDismissRequest hides it.
 */
public interface IFastCodeRequestListener {

    void showRequestDialog(String pluginName,String peerName,String userId);
    void onDismissRequest();
}
