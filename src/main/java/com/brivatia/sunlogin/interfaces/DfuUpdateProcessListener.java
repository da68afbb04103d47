/*
 * Receives the result of a Bluetooth LE read, as bytes or a BleException, and of a version check,
 * as UUProUpgradeInfo or a Throwable.
 */
package com.brivatia.sunlogin.interfaces;

import com.clj.fastble.exception.BleException;
import com.brivatia.sunlogin.bean.UUProUpgradeInfo;

public interface DfuUpdateProcessListener {
    void onReadSuccess(byte[] data);

    void onReadFailure(BleException exception);

    void onCheckVersionSuccess(UUProUpgradeInfo info);

    void onCheckVersionFailure(Throwable e);
}
