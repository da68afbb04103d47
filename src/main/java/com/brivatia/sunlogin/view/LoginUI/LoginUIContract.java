/*
 * Defines the model, view and presenter contract of the account login screen. The model supplies a
 * Flowable of ServiceStatus from RemoteClientJNI and a way to stop it. The view exposes loading,
 * toast, dialog and status updates. The presenter is bound to a view through BasePresenter and
 * offers input checks, three login modes and disposal of its requests.
 */
package com.brivatia.sunlogin.view.LoginUI;

import android.content.Context;
import android.widget.EditText;

import com.brivatia.sunlogin.base.BasePresenter;
import com.brivatia.sunlogin.base.IBaseView;
import com.brivatia.sunlogin.bean.ServiceStatus;
import com.brivatia.sunlogin.jni.RemoteClientJNI;

import io.reactivex.Flowable;

public interface LoginUIContract {
    /**
     * Service status source of the login screen (LoginUIModel).
     */
    interface ILoginUIModel {
        /**
         * Emits every service status the engine reports from now on.
         */
        Flowable<ServiceStatus> getServiceStatus(RemoteClientJNI jni);

        /**
         * Stops the status reports started by getServiceStatus.
         */
        void clearServiceStatus(RemoteClientJNI jni);
    }

    interface ILoginUIView extends IBaseView{
        void prepareLogin();

        /**
         * LoginUIPresenter calls this with false before every login and with true after a
         * successful one.
         */
        void acceptStatusChange(boolean enable);

        void switchLoading(boolean enable);

        boolean isLogin();

        void showToast(int resid);

        void showToast(String msg);

        void showDialogConfirm(int title);

        void updateServiceStatus(int serviceStatus,int loginStatus);

    }

    abstract class Presenter<T> extends BasePresenter<T> {
        abstract boolean isVerifyLoginAccount(EditText name, EditText password);

        abstract void loginAccount(Context context,String name, String pwd);

        abstract void loginKeyCode(Context context, String key);

        abstract void autoLoginWithLicense(Context context);

        abstract void cancelDisposable();
    }
}
