/*
 * Chooses the control factory that input is routed through and caches that choice. A saved user
 * setting (SPUtils key ORAY_CONTROL_TYPE, where 170 means unset) is used only while the capability
 * it needs is present. Otherwise a fixed priority of device checks picks the type. The default and
 * RPA factories are held in static fields until resetControlFactory clears them, which
 * saveSettingControlType does so that the next lookup recomputes.
 */
package com.brivatia.sunlogin.util;

import android.content.Context;

import com.brivatia.sunlogin.factory.AccessibilityServiceControlFactory;
import com.brivatia.sunlogin.factory.DefaultControlFactory;
import com.brivatia.sunlogin.factory.IControlFactory;
import com.brivatia.sunlogin.factory.SamsungControlFactory;
import com.brivatia.sunlogin.factory.SystemControlFactory;
import com.brivatia.sunlogin.factory.UUProBleControlFactory;
import com.brivatia.sunlogin.manager.InputAgentManager;
import com.brivatia.sunlogin.util.ble.BluetoothConnectUtils;

public class OrayControlFactoryUtils {
    private static final String ORAY_CONTROL_TYPE = "ORAY_CONTROL_TYPE";
    private static IControlFactory mDefaultControlFactory;
    private static IControlFactory mRpaControlFactory;

    /**
     * 非设置控制模式获取控制工厂类型
     *
     * @return 工厂类型：1 root，2 samsung，3 system，4 uupro蓝牙，5 无障碍
     */
    public static int getControlFactoryType() {
        // Checks run in priority order and the first match wins: Bluetooth connection (4), no IPC
        // support (2), system signature (3), root (1), otherwise 5. Example: with no Bluetooth
        // connection and IPC supported, a rooted device with a system signature gets 3.
        if (BluetoothConnectUtils.isUUProConnected())
            return 4;
        if (!InputAgentManager.isSupportIpc(ContextHolder.getContext()))
            return 2;
        if (ContextHolder.isSystemSignature())
            return 3;
        if (RootTools.isRootAvailable())
            return 1;
        return 5;
    }

    /**
     * rpa设置控制模式获取控制工厂类型
     */
    public static int getRpaControlFactoryType() {
        // Same order as getControlFactoryType without types 1 and 4, so detection for RPA never
        // yields them.
        if (!InputAgentManager.isSupportIpc(ContextHolder.getContext()))
            return 2;
        if (ContextHolder.isSystemSignature())
            return 3;
        return 5;
    }

    public static int getSettingControlType(Context context) {
        return SPUtils.getInt(ORAY_CONTROL_TYPE, 170, context);
    }

    public static int getSupportSettingControlType(Context context) {
        // Returns the saved type only when its matching check passes, and 170 otherwise. Example:
        // a saved 1 on a device where RootTools finds no root gives 170, so the callers fall back
        // to detection.
        int settingType = getSettingControlType(context);
        if (settingType == 4 && BluetoothConnectUtils.isUUProConnected()) {
            return settingType;
        }
        if (settingType == 2 && !InputAgentManager.isSupportIpc(ContextHolder.getContext())) {
            return settingType;
        }
        if (settingType == 1 && RootTools.isRootAvailable()) {
            return settingType;
        }
        if (settingType == 3 && ContextHolder.isSystemSignature()) {
            return settingType;
        }
        if (settingType == 5
                && AccessibilityServiceUtils
                .isSupportAccessibilityControl(ContextHolder.getContext())) {
            return settingType;
        }
        // 170 表示未设置控制类型
        return 170;
    }

    /**
     * 保存设置控制模式
     */
    public static void saveSettingControlType(Context context, int controlType) {
        SPUtils.putInt(ORAY_CONTROL_TYPE, controlType, context);
        resetControlFactory();
    }

    /**
     * 根据工厂类型获取工厂类集合
     */
    public static IControlFactory getControlFactory(int factoryType) {
        // Unknown values, including 170, fall through to the same factory as type 1.
        IControlFactory iControlFactory;
        if (factoryType == 2) {
            iControlFactory = SamsungControlFactory.getInstance();
        } else if (factoryType == 5) {
            iControlFactory = AccessibilityServiceControlFactory.getInstance();
        } else if (factoryType == 3) {
            iControlFactory = SystemControlFactory.getInstance();
        } else if (factoryType == 4) {
            iControlFactory = UUProBleControlFactory.getInstance();
        } else if (factoryType == 1) {
            iControlFactory = DefaultControlFactory.getInstance();
        } else {
            iControlFactory = DefaultControlFactory.getInstance();
        }
        return iControlFactory;
    }

    public static IControlFactory getDefaultControlFactory() {
        if (mDefaultControlFactory == null) {
            int type = getSupportSettingControlType(ContextHolder.getContext());
            // Computed once and cached. Later changes in device state are not seen until
            // resetControlFactory runs.
            mDefaultControlFactory = getControlFactory(type == 170
                    ? OrayControlFactoryUtils.getControlFactoryType() : type);
        }
        return mDefaultControlFactory;
    }

    public static IControlFactory getRpaControlFactory() {
        if (mRpaControlFactory == null) {
            int type = getSupportSettingControlType(ContextHolder.getContext());
            // Saved types 1 and 4 are treated like unset and replaced by RPA detection. Types 2, 3
            // and 5 are used as saved.
            mRpaControlFactory = getControlFactory(type == 170
                    || type == 1
                    || type == 4
                    ? OrayControlFactoryUtils.getRpaControlFactoryType() : type);
        }
        return mRpaControlFactory;
    }

    public static void resetControlFactory() {
        mDefaultControlFactory = null;
        mRpaControlFactory = null;
    }
}
