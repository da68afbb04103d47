/*
 * Receives firmware-update events from the Nordic DFU library and writes each one to the log at
 * info level through LogUtil, tagged with the class's simple name. Every callback only logs the
 * device address plus, where given, a percent or a message. None keeps state or affects the
 * update, so an instance serves purely for tracing.
 */
package com.brivatia.sunlogin.wrapper;

import com.brivatia.sunlogin.util.LogUtil;

import no.nordicsemi.android.dfu.DfuProgressListener;

public class DfuProgressListenerWrapper implements DfuProgressListener{
    /**
     * Log tag taken from the class name, so it follows a rename; here it is
     * "DfuProgressListenerWrapper".
     */
    private static final String TAG = DfuProgressListenerWrapper.class.getSimpleName();
    @Override
    public void onDeviceConnecting(String deviceAddress) {
        LogUtil.i(TAG,"onDeviceConnecting>>>>>"+deviceAddress);
    }

    @Override
    public void onDeviceConnected(String deviceAddress) {
        LogUtil.i(TAG,"onDeviceConnected>>>>>"+deviceAddress);
    }

    @Override
    public void onDfuProcessStarting(String deviceAddress) {
        LogUtil.i(TAG,"onDfuProcessStarting>>>>>"+deviceAddress);
    }

    @Override
    public void onDfuProcessStarted(String deviceAddress) {
        LogUtil.i(TAG,"onDfuProcessStarted>>>>>"+deviceAddress);
    }

    @Override
    public void onEnablingDfuMode(String deviceAddress) {
        LogUtil.i(TAG,"onEnablingDfuMode>>>>>"+deviceAddress);
    }

    @Override
    public void onProgressChanged(String deviceAddress, int percent, float speed, float avgSpeed, int currentPart, int partsTotal) {
        // Only the address and percent are written, with no separator between them; speed, average
        // speed and the part counters are dropped. For example, address "dev" at 40 percent logs
        // "onProgressChanged>>>>>devpercent>>>>40".
        LogUtil.i(TAG,"onProgressChanged>>>>>"+deviceAddress+"percent>>>>"+percent);
    }

    @Override
    public void onFirmwareValidating(String deviceAddress) {
        LogUtil.i(TAG,"onFirmwareValidating>>>>>"+deviceAddress);
    }

    @Override
    public void onDeviceDisconnecting(String deviceAddress) {
        LogUtil.i(TAG,"onDeviceDisconnecting>>>>>"+deviceAddress);
    }

    @Override
    public void onDeviceDisconnected(String deviceAddress) {
        LogUtil.i(TAG,"onDeviceDisconnected>>>>>"+deviceAddress);
    }

    @Override
    public void onDfuCompleted(String deviceAddress) {
        LogUtil.i(TAG,"onDfuCompleted>>>>>"+deviceAddress);
    }

    @Override
    public void onDfuAborted(String deviceAddress) {
        LogUtil.i(TAG,"onDfuAborted>>>>>"+deviceAddress);
    }

    @Override
    public void onError(String deviceAddress, int error, int errorType, String message) {
        // Errors go to the same info level as every other event, and only the address and message
        // are written; the numeric error and errorType are left out.
        LogUtil.i(TAG,"onError>>>>>"+deviceAddress+"message>>>>"+message);
    }
}
