/*
 * Binder interface for registering and unregistering an ISensitiveProtectListener with another
 * component. A caller gets a Proxy from asInterface, which sends the listener as a strong binder
 * under code 1 or 2. The implementer's Stub.onTransact reads that binder back, turns it into a
 * listener through ISensitiveProtectListener.Stub.asInterface, and calls the matching method.
 * Because the listener travels as a binder, the receiving side can later call it back across
 * processes.
 */
package com.brivatia.sunlogin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

//注册敏感操作保护的监听
public interface ISensitiveProtectInterface extends IInterface {
    String DESCRIPTOR = "com.brivatia.sunlogin.ISensitiveProtectInterface";

    public abstract static class Stub extends Binder implements ISensitiveProtectInterface {
        /**
         * Register is 1 and unregister 2, the same literals Proxy sends and onTransact matches.
         */
        static final int TRANSACTION_registerSensitiveProtectListener = 1;
        static final int TRANSACTION_unregisterSensitiveProtectListener = 2;

        private static class Proxy implements ISensitiveProtectInterface {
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


            /**
             * The listener is written as a strong binder, and a null listener goes across as a
             * null binder. The call waits for the reply, rethrows any recorded remote exception,
             * and recycles both parcels in finally.
             */
            public void registerSensitiveProtectListener(ISensitiveProtectListener iSensitiveProtectListener) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeStrongInterface(iSensitiveProtectListener);
                    this.mRemote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }


            /**
             * The receiving side rebuilds the listener through asInterface, which for a binder
             * from another process returns a new Proxy on each call. Listeners from separate calls
             * are therefore distinct objects and can only be matched through their asBinder()
             * values.
             */
            public void unregisterSensitiveProtectListener(ISensitiveProtectListener iSensitiveProtectListener) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeStrongInterface(iSensitiveProtectListener);
                    this.mRemote.transact(2, obtain, obtain2, 0);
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
         * Returns null for a null binder, the local object when the binder belongs to this process
         * and has the right type, and otherwise a new Proxy.
         */
        public static ISensitiveProtectInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ISensitiveProtectInterface)) {
                return new Proxy(iBinder);
            }
            return (ISensitiveProtectInterface) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes from 1 to 16777215 must carry the token. Code 1598968902 returns the descriptor.
         * For codes 1 and 2, the binder read from the parcel is wrapped through the listener's
         * asInterface before dispatch, so a null binder arrives as a null listener. Other codes go
         * to Binder's default handling.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface(DESCRIPTOR);
            }
            if (i == 1598968902) {
                parcel2.writeString(DESCRIPTOR);
                return true;
            } else if (i == 1) {
                registerSensitiveProtectListener(ISensitiveProtectListener.Stub.asInterface(parcel.readStrongBinder()));
                parcel2.writeNoException();
                return true;
            } else if (i != 2) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                unregisterSensitiveProtectListener(ISensitiveProtectListener.Stub.asInterface(parcel.readStrongBinder()));
                parcel2.writeNoException();
                return true;
            }
        }
    }


    /**
     * Empty implementation: both calls do nothing and asBinder returns null.
     */
    public static class Default implements ISensitiveProtectInterface {

        public IBinder asBinder() {
            return null;
        }

        public void registerSensitiveProtectListener(ISensitiveProtectListener iSensitiveProtectListener) throws RemoteException {

        }

        public void unregisterSensitiveProtectListener(ISensitiveProtectListener iSensitiveProtectListener) throws RemoteException {

        }
    }

    void registerSensitiveProtectListener(ISensitiveProtectListener iSensitiveProtectListener) throws RemoteException;

    void unregisterSensitiveProtectListener(ISensitiveProtectListener iSensitiveProtectListener) throws RemoteException;
}
