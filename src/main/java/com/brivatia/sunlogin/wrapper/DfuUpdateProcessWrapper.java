/*
 * Gives each DfuUpdateProcessListener callback, covering version-check results and BLE version
 * reads, an empty body, so an instance overrides only the outcomes it handles.
 */
package com.brivatia.sunlogin.wrapper;

import com.clj.fastble.exception.BleException;
import com.brivatia.sunlogin.bean.UUProUpgradeInfo;
import com.brivatia.sunlogin.interfaces.DfuUpdateProcessListener;

public class DfuUpdateProcessWrapper implements DfuUpdateProcessListener {
    @Override
    public void onCheckVersionFailure(Throwable throwable) {

    }

    @Override
    public void onCheckVersionSuccess(UUProUpgradeInfo info) {

    }

    @Override
    public void onReadFailure(BleException e) {

    }

    @Override
    public void onReadSuccess(byte[] version) {

    }
}
