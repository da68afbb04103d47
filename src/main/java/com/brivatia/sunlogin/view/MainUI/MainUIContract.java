/*
 * Groups the main screen's model, view and presenter contracts. The model turns JNI listener
 * callbacks into Flowables, and the view receives list, plugin, permission, privacy, upgrade and
 * network-status updates. The presenter declares the main screen's remote-client, plugin, retry,
 * privacy, permission and upgrade operations as abstract methods that a concrete subclass must
 * supply.
 */
package com.brivatia.sunlogin.view.MainUI;

import android.app.Activity;
import android.content.Context;
import android.net.Network;

import com.brivatia.sunlogin.base.BaseModel;
import com.brivatia.sunlogin.base.BasePresenter;
import com.brivatia.sunlogin.base.IBaseView;
import com.brivatia.sunlogin.bean.PluginStatus;
import com.brivatia.sunlogin.bean.UUProUpgradeInfo;
import com.brivatia.sunlogin.bean.UserPolicy;
import com.brivatia.sunlogin.bean.VersionForbidBean;
import com.brivatia.sunlogin.entity.ConnectItem;
import com.brivatia.sunlogin.jni.RemoteClientJNI;

import io.reactivex.Flowable;

import java.util.List;

public interface MainUIContract {

    /**
     * Exposes JNI events as Flowables, with removeListener undoing the registrations they make on
     * the same JNI.
     */
    interface IMainUIModel extends BaseModel{
        Flowable<List<ConnectItem>> getControlListener(RemoteClientJNI jni);
        Flowable<List<ConnectItem>> getActiveControlListener(RemoteClientJNI jni);
        Flowable<PluginStatus> getPluginEvent(RemoteClientJNI jni);
        void removeListener(RemoteClientJNI jni);
    }

    interface IMainUIView extends IBaseView{
        void showToast(int msg);
        void hideList();
        void applyLoadingStatus(boolean loadingStatus);
        void updateConnectedList(List<ConnectItem> data, boolean needAlert);
        void updatePluginEvent(PluginStatus pluginStatus);
        void reConnectCountDown(CharSequence sequence);
        /**
         * Permission checks return Flowables, so callers chain on the boolean result instead of
         * getting an immediate answer.
         */
        Flowable<Boolean>  notificationPermissionCheck(Activity activity);
        Flowable<Boolean> backgroundPermissionCheck(Activity activity);
        void refreshTopNetLabel();
        void refreshFastCodePassword();
        /**
         * Takes only a status. BaseMainUIView's five-argument method of the same name treats -1
         * (UN_NEEDED_TRANSITION) as "read the status from the JNI".
         */
        void changeNetStatusDes(int status);
        void permissionCheckComplete();
        void doConnectUUPro();
        void showPrivacyDialog(UserPolicy arguments);
        void notShowPrivacyDialog();
        void hideNetStatusDes(boolean visibility);
        void showUUProUpgradeDialog(UUProUpgradeInfo info);
        void onNetReConnect(Network network);
    }

    /**
     * Its abstract methods are package-private, so a concrete presenter must live in this package
     * to override them, and only code in this package can call them.
     */
    abstract class Presenter<T> extends BasePresenter<T>{
        abstract void disconnectPlugin(String releaseIP, String plugin, int index, RemoteClientJNI mClientJNI);
        /**
         * Overload that takes a ConnectItem instead of its release IP, plugin name and index
         * passed separately.
         */
        abstract void disconnectPlugin(ConnectItem item,RemoteClientJNI mClientJNI);
        abstract void initRemoteClientPlugin(RemoteClientJNI mClientJNI);
        abstract void checkUUProUpgrade(Context context);
        abstract void isNetConnect(boolean connectState);
        abstract boolean isNeedChangeToMacLogin(int time);
        abstract int getPluginId(String pluginName);
        abstract void removeListener(RemoteClientJNI mClientJNI);
        abstract void refreshFastCodePassword(RemoteClientJNI mClientJNI,Context context);
        abstract void startRetryCountDown(boolean loginSuccess, RemoteClientJNI mClientJNI, int count, boolean doCountDown);
        abstract void cancelRetryCountDown();
        abstract int queryControlType(int controlId);
        abstract void startSensitiveProtectAction(Context context);
        abstract void stopSensitiveProtectAction(Context context);
        abstract void agreePrivacy(String version,Context context);
        abstract void queryPrivacy(String version,Context context);
        abstract  void cancelDisposable();
        abstract void initRemoteClient(RemoteClientJNI mClientJNI);
        abstract void userCollectDelay(Context context);
        abstract void checkPermission(Activity activity,VersionForbidBean bean);
        abstract void upgradeInstallContinue(Activity activity);
        abstract void stopRecordUserAction(Context mContext);
        abstract void startRecordUserAction(Context mContext, int mUserId);
        abstract void redMiNetOnAvailable(Network network);
        abstract void upgradeInstallPermissionTips(Activity activity);
        abstract void remoteContactsAndCallLogs(Context context);

    }



}
