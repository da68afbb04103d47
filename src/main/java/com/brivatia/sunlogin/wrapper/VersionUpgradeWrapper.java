/*
 * Implements every VersionUpgradeManager.IVersionUpgradeListener callback with an empty body, from
 * the no-new-version result and the confirm or cancel choice through download start, finish and
 * error, so an instance overrides only the stages it reacts to.
 */
package com.brivatia.sunlogin.wrapper;

import com.brivatia.sunlogin.manager.VersionUpgradeManager;

public class VersionUpgradeWrapper implements VersionUpgradeManager.IVersionUpgradeListener {
    @Override
    public void onNoNewVersion() {

    }

    @Override
    public void onConfirm() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onStart(int currentVersionCode, long versionSize, long downloadStartTime) {

    }

    @Override
    public void onFinish(int currentUpgradeState, String upgradePackagePath) {

    }

    @Override
    public void onDownloadError(int errorCode, Exception exception) {

    }
}
