package com.brivatia.sunlogin.interfaces;

/**
 * Told by TranslucentActivity when it starts asking for the screen-capture permission.
 */
public interface IRequestPermission {
    void onRequestPermission();
}
