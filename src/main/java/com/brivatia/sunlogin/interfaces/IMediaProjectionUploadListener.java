/*
 * Callbacks to prepare, receive screen data as byte arrays, and mark completion.
 */
package com.brivatia.sunlogin.interfaces;

public interface IMediaProjectionUploadListener {
    void onPrepare();
    void onScreenDataReceived(byte[] data);
    void onScreenDataComplete();
}
