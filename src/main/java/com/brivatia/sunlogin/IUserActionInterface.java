package com.brivatia.sunlogin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

//前台录制服务的接口：注册用户操作监听、开关录制
public interface IUserActionInterface extends IInterface {
    String DESCRIPTOR = "com.brivatia.sunlogin.IUserActionInterface";

    /**
     * Code 1 registers a listener, 2 unregisters it and 3 switches recording. The proxy uses the
     * same codes, so both sides must change together.
     */
    public static abstract class Stub extends Binder implements IUserActionInterface {
        static final int TRANSACTION_registerUserActionListener = 1;
        static final int TRANSACTION_unregisterUserActionListener = 2;
        static final int TRANSACTION_foregroundRecord = 3;

        private static class Proxy implements IUserActionInterface {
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

            public void registerUserActionListener(IUserActionListener listener) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The listener's binder goes along so the service can call back into this
                    // process; null is read back as null.
                    obtain.writeStrongInterface(listener);
                    this.mRemote.transact(TRANSACTION_registerUserActionListener, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void unregisterUserActionListener(IUserActionListener listener) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeStrongInterface(listener);
                    this.mRemote.transact(TRANSACTION_unregisterUserActionListener, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void foregroundRecord(boolean isRecord) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(isRecord ? 1 : 0);
                    this.mRemote.transact(TRANSACTION_foregroundRecord, obtain, obtain2, 0);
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
        public static IUserActionInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface instanceof IUserActionInterface) {
                return (IUserActionInterface) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerUserActionListener:
                    data.enforceInterface(DESCRIPTOR);
                    registerUserActionListener(IUserActionListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterUserActionListener:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterUserActionListener(IUserActionListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_foregroundRecord:
                    data.enforceInterface(DESCRIPTOR);
                    foregroundRecord(data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }

    /**
     * No-op implementation whose asBinder returns null.
     */
    public static class Default implements IUserActionInterface {
        public IBinder asBinder() {
            return null;
        }

        public void registerUserActionListener(IUserActionListener listener) throws RemoteException {
        }

        public void unregisterUserActionListener(IUserActionListener listener) throws RemoteException {
        }

        public void foregroundRecord(boolean isRecord) throws RemoteException {
        }
    }

    void registerUserActionListener(IUserActionListener listener) throws RemoteException;

    void unregisterUserActionListener(IUserActionListener listener) throws RemoteException;

    /**
     * 是否录制 false不录制
     */
    void foregroundRecord(boolean isRecord) throws RemoteException;
}
