// Stand-in for the FastBle library (not served): result of a characteristic write.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleWriteCallback {

    /**
     * @param current   packet number just written, from 1
     * @param total     packets in the write
     * @param justWrite bytes of that packet
     */
    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
