/*
 * Extends BleNotifyCallback with empty success, failure and data-changed handlers, so an instance
 * overrides only the notifications it needs.
 */
package com.brivatia.sunlogin.wrapper;

import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.exception.BleException;

public class BleNotifyCallbackWrapper extends BleNotifyCallback {
    @Override
    public void onNotifySuccess() {

    }

    @Override
    public void onNotifyFailure(BleException exception) {

    }

    @Override
    public void onCharacteristicChanged(byte[] data) {

    }
}
