package com.brivatia.sunlogin.service;

import android.app.Activity;

import com.brivatia.sunlogin.application.Main;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * UU Pro 固件升级服务（Nordic DFU），由 DfuUpgradeUtils.startDfuUpgrade 启动。
 */
public class DfuService extends DfuBaseService {

    /**
     * 点击升级进度通知时打开的界面
     */
    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return Main.class;
    }

    @Override
    protected boolean isDebug() {
        return false;
    }
}
