package com.brivatia.sunlogin.wrapper;

import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.exception.BleException;

/**
 * No-op adapter: subclasses override only the write callbacks they need, and the rest do nothing.
 */
public class BleWriteCallbackWrapper extends BleWriteCallback {
    @Override
    public void onWriteSuccess(int current, int total, byte[] justWrite) {

    }

    @Override
    public void onWriteFailure(BleException exception) {

    }
}
