package com.brivatia.sunlogin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

//黑屏遮罩服务接口（BlackScreenConnService 提供，BlackScreenManager 调用）
public interface IWindowsDarkInterface extends IInterface {
    String DESCRIPTOR = "com.brivatia.sunlogin.IWindowsDarkInterface";

    /**
     * Binder side. Codes are fixed: 1 showMaskView, 2 removeMaskView, 3 updateMaskStatus,
     * 4 register and 5 unregister the accessibility listener; Proxy writes the same codes.
     */
    public static abstract class Stub extends Binder implements IWindowsDarkInterface {
        static final int TRANSACTION_showMaskView = 1;
        static final int TRANSACTION_removeMaskView = 2;
        static final int TRANSACTION_updateMaskStatus = 3;
        static final int TRANSACTION_registerAccessibilityServiceDisconnectListener = 4;
        static final int TRANSACTION_unregisterAccessibilityServiceDisconnectListener = 5;

        private static class Proxy implements IWindowsDarkInterface {
            private final IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            private void call(int code, Boolean flag, IAccessibilityServiceListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (flag != null) {
                        data.writeInt(flag ? 1 : 0);
                    }
                    if (code == TRANSACTION_registerAccessibilityServiceDisconnectListener
                            || code == TRANSACTION_unregisterAccessibilityServiceDisconnectListener) {
                        data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    }
                    this.mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void showMaskView() throws RemoteException {
                call(TRANSACTION_showMaskView, null, null);
            }

            public void removeMaskView() throws RemoteException {
                call(TRANSACTION_removeMaskView, null, null);
            }

            public void updateMaskStatus(boolean showText) throws RemoteException {
                call(TRANSACTION_updateMaskStatus, showText, null);
            }

            public void registerAccessibilityServiceDisconnectListener(IAccessibilityServiceListener listener) throws RemoteException {
                call(TRANSACTION_registerAccessibilityServiceDisconnectListener, null, listener);
            }

            public void unregisterAccessibilityServiceDisconnectListener(IAccessibilityServiceListener listener) throws RemoteException {
                call(TRANSACTION_unregisterAccessibilityServiceDisconnectListener, null, listener);
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWindowsDarkInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // In the same process the local object is returned and nothing is marshalled.
            IInterface local = iBinder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IWindowsDarkInterface) {
                return (IWindowsDarkInterface) local;
            }
            return new Proxy(iBinder);
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code < TRANSACTION_showMaskView || code > TRANSACTION_unregisterAccessibilityServiceDisconnectListener) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_showMaskView:
                    showMaskView();
                    break;
                case TRANSACTION_removeMaskView:
                    removeMaskView();
                    break;
                case TRANSACTION_updateMaskStatus:
                    updateMaskStatus(data.readInt() != 0);
                    break;
                case TRANSACTION_registerAccessibilityServiceDisconnectListener:
                    registerAccessibilityServiceDisconnectListener(
                            IAccessibilityServiceListener.Stub.asInterface(data.readStrongBinder()));
                    break;
                default:
                    unregisterAccessibilityServiceDisconnectListener(
                            IAccessibilityServiceListener.Stub.asInterface(data.readStrongBinder()));
                    break;
            }
            reply.writeNoException();
            return true;
        }
    }

    void showMaskView() throws RemoteException;

    void removeMaskView() throws RemoteException;

    void updateMaskStatus(boolean showText) throws RemoteException;

    void registerAccessibilityServiceDisconnectListener(IAccessibilityServiceListener listener) throws RemoteException;

    void unregisterAccessibilityServiceDisconnectListener(IAccessibilityServiceListener listener) throws RemoteException;
}
