/*
 * Binder callback that carries one string; it is the listener type ISensitiveProtectInterface
 * registers and unregisters. The side that calls it holds a Proxy, which writes the descriptor and
 * the string under code 1 and waits for the reply. The side that receives it implements Stub,
 * whose onTransact checks the token, reads the string and calls onSensitiveProtect.
 */
package com.brivatia.sunlogin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

//回调敏感操作保护的监听
public interface ISensitiveProtectListener extends IInterface {
    String DESCRIPTOR = "com.brivatia.sunlogin.ISensitiveProtectListener";

    public static abstract class Stub extends Binder implements ISensitiveProtectListener {
        static final int TRANSACTION_onSensitiveProtect = 1;

        private static class Proxy implements ISensitiveProtectListener {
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
             * A null string is carried through by writeString and readString. The call blocks
             * until the implementer returns, and a remote exception is rethrown by readException.
             */
            public void onSensitiveProtect(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(str);
                    this.mRemote.transact(1, obtain, obtain2, 0);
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
         * Returns null for a null binder, the local object when it has this type, and a new Proxy
         * otherwise.
         */
        public static ISensitiveProtectListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ISensitiveProtectListener)) {
                return new Proxy(iBinder);
            }
            return (ISensitiveProtectListener) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Only code 1 reaches the callback, with the string read back from the parcel. Code
         * 1598968902 is answered with the descriptor, and every other code goes to Binder's
         * default handling.
         */
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface(DESCRIPTOR);
            }
            if (i == 1598968902) {
                parcel2.writeString(DESCRIPTOR);
                return true;
            } else if (i != 1) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                onSensitiveProtect(parcel.readString());
                parcel2.writeNoException();
                return true;
            }
        }
    }

    /**
     * Empty implementation with a null binder, for callers that need a listener that does nothing.
     */
    public static class Default implements ISensitiveProtectListener {

        public IBinder asBinder() {
            return null;
        }

        public void onSensitiveProtect(String str) throws RemoteException {

        }
    }


    void onSensitiveProtect(String str) throws RemoteException;
}
