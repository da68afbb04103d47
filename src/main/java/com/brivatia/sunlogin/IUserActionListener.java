package com.brivatia.sunlogin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

//前台录制服务推送用户操作（拨号等）的回调
public interface IUserActionListener extends IInterface {
    String DESCRIPTOR = "com.brivatia.sunlogin.IUserActionListener";

    /**
     * Binder side of the listener. Code 1 is onCallingActionPushed; the proxy writes the same
     * literal, so both sides must change together.
     */
    public static abstract class Stub extends Binder implements IUserActionListener {
        static final int TRANSACTION_onCallingActionPushed = 1;

        private static class Proxy implements IUserActionListener {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public void onCallingActionPushed() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Synchronous call; readException rethrows what the remote side reported.
                    this.mRemote.transact(TRANSACTION_onCallingActionPushed, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object in the same process and a Proxy otherwise; null for a null
         * binder.
         */
        public static IUserActionListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface instanceof IUserActionListener) {
                return (IUserActionListener) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onCallingActionPushed) {
                data.enforceInterface(DESCRIPTOR);
                onCallingActionPushed();
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    }

    /**
     * No-op implementation whose asBinder returns null.
     */
    public static class Default implements IUserActionListener {
        public IBinder asBinder() {
            return null;
        }

        public void onCallingActionPushed() throws RemoteException {
        }
    }

    /**
     * 有拨号操作推送过来
     */
    void onCallingActionPushed() throws RemoteException;
}
