/*
 * Turns status notifications from the native client into a stream. Subscribing to the Flowable
 * from getServiceStatus stores a callback in the shared field and registers this model as a status
 * listener. Each OnGetServiceStatus call wraps the error code and status into a ServiceStatus for
 * that callback, which emits it. The stream never completes; clearServiceStatus asks the client to
 * drop its listeners.
 */
package com.brivatia.sunlogin.view.LoginUI;

import com.brivatia.sunlogin.bean.ServiceStatus;
import com.brivatia.sunlogin.jni.RemoteClientJNI;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.annotations.NonNull;

public class LoginUIModel implements LoginUIContract.ILoginUIModel , RemoteClientJNI.OnGetStatusListener {

    private LoginUICallBack.getStatusCallBack mGetStatusCallBack;

    @Override
    public Flowable<ServiceStatus> getServiceStatus(final RemoteClientJNI mClientJNI) {

        // BUFFER keeps every status that arrives faster than the subscriber requests, so none are
        // dropped.
        return Flowable.create(new FlowableOnSubscribe<ServiceStatus>() {
            @Override
            public void subscribe(@NonNull final FlowableEmitter<ServiceStatus> e) throws Exception {
                getServiceStatus(mClientJNI, new LoginUICallBack.getStatusCallBack() {
                    @Override
                    public void onSuccess(ServiceStatus status) {

                        // Emitting is skipped after cancellation, but the listener stays
                        // registered until clearServiceStatus.
                        if (!e.isCancelled()){
                            e.onNext(status);
                        }
                    }
                });
            }
        }, BackpressureStrategy.BUFFER);
    }

    @Override
    public void clearServiceStatus(RemoteClientJNI mJNI) {
        mJNI.removeAllGetStatusListener();
    }

    private void getServiceStatus(RemoteClientJNI mJNI, LoginUICallBack.getStatusCallBack callBack) {
        // Only one callback is held, so a second subscription replaces the first, and only the
        // newest subscriber receives statuses.
        this.mGetStatusCallBack = callBack;
        mJNI.addOnGetStatusListener(this);
    }

    @Override
    public void OnGetServiceStatus(int errorCode, int status) {

        if (mGetStatusCallBack != null){
            ServiceStatus serviceStatus = new ServiceStatus();
            serviceStatus.setStatus(status);
            serviceStatus.setErrorCode(errorCode);
            mGetStatusCallBack.onSuccess(serviceStatus);
        }
    }

}
