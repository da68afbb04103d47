/*
 * Binder interface with two no-argument callbacks. asInterface returns the local object when the
 * binder lives in the same process, and otherwise a Proxy that writes the descriptor token and
 * sends a transaction code. On the implementing side, Stub.onTransact checks the token and runs
 * the callback matching the code. Default supplies empty callbacks and a null binder.
 */
package com.brivatia.sunlogin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

//获取无障碍状态的监听
public interface IAccessibilityServiceListener extends IInterface {
    String DESCRIPTOR = "com.brivatia.sunlogin.IAccessibilityServiceListener";

    public static abstract class Stub extends Binder implements IAccessibilityServiceListener {
        /**
         * These values must agree with the literals Proxy passes to transact and with the codes
         * onTransact matches: connect is 2, disconnect is 1.
         */
        static final int TRANSACTION_onConnect = 2;
        static final int TRANSACTION_onDisconnect = 1;

        private static class Proxy implements IAccessibilityServiceListener {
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
             * Synchronous call with flags 0: it waits for the reply and rethrows any exception the
             * remote side wrote through readException. Both parcels are recycled in finally, even
             * when transact throws.
             */
            public void onDisconnect() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    this.mRemote.transact(1, obtain, obtain2, 0);
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void onConnect() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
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
         * Returns null for a null binder. It falls back to a new Proxy when the binder has no
         * local interface under this descriptor or that interface is of another type.
         */
        public static IAccessibilityServiceListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IAccessibilityServiceListener)) {
                return new Proxy(iBinder);
            }
            return (IAccessibilityServiceListener) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes from 1 to 16777215 must carry this interface's token. Code 1598968902 is answered
         * with the descriptor string. Codes 1 and 2 run the callback and write an empty reply, and
         * any other code goes to Binder's default handling.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface(DESCRIPTOR);
            }
            if (i == 1598968902) {
                parcel2.writeString(DESCRIPTOR);
                return true;
            } else if (i != 1) {
                if (i != 2) {
                    return super.onTransact(i, parcel, parcel2, i2);
                }
                onConnect();
                parcel2.writeNoException();
                return true;
            } else {
                onDisconnect();
                parcel2.writeNoException();
                return true;
            }
        }
    }

    /**
     * Empty implementation whose asBinder returns null, so it has no Binder behind it.
     */
    public static class Default implements IAccessibilityServiceListener {
        public IBinder asBinder() {
            return null;
        }

        public void onConnect() throws RemoteException {
        }

        public void onDisconnect() throws RemoteException {
        }
    }

    void onConnect() throws RemoteException;

    void onDisconnect() throws RemoteException;
}
