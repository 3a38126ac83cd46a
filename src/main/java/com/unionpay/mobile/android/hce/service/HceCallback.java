/*
 * Defines a binder callback with two string-only calls, plus the stub and proxy that carry them
 * between processes. A caller holding an IBinder gets an interface from asInterface: the local
 * object when the binder lives in the same process, otherwise a Proxy. The Proxy writes the
 * interface token and the arguments into a Parcel and transacts. On the receiving side, onTransact
 * checks the token, reads the arguments in the same order and calls the subclass's implementation.
 * Both sides must agree on DESCRIPTOR, the transaction codes and the argument order.
 */
package com.unionpay.mobile.android.hce.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface  HceCallback extends IInterface {

    void onMessage(String message) throws RemoteException;

    void onEvent(String tradeType, String tradeEvent) throws RemoteException;

    abstract static class CallbackStub extends Binder implements HceCallback {

        /**
         * The proxy writes this token and enforceInterface checks it, so a parcel carrying a
         * different token is rejected. Every process using this callback must therefore use the
         * same string.
         */
        private static final String DESCRIPTOR = "com.unionpay.mobile.android.hce.service.IHCECallback";

        /**
         * Construct the stub and attach it to the interface.
         */
        public CallbackStub() {
            // Registering the descriptor is what lets queryLocalInterface in asInterface hand back
            // this object directly to same-process callers.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into a HceCallback interface,
         * generating a proxy if needed.
         */
        public static HceCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the binder is local, so calls skip parceling. A remote
            // binder yields null and is wrapped in a Proxy instead.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof HceCallback))) {
                return ((HceCallback) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // INTERFACE_TRANSACTION is the framework's request for the descriptor, so it is
                // answered without a token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // The strings are read in the order the proxy wrote them, first then second.
                    // Changing the order on only one side would swap the two values.
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    this.onEvent(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.onMessage(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed here fall through to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements HceCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onEvent(String logo, String logLevel) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(logo);
                    _data.writeString(logLevel);
                    remote.transact(CallbackStub.TRANSACTION_onEvent, _data, _reply, 0);
                    // readException rethrows, on the calling side, any exception the remote
                    // onTransact reported. The finally block returns both parcels to the pool even
                    // when transact throws.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMessage(String message) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(message);
                    remote.transact(CallbackStub.TRANSACTION_onMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * The proxy and onTransact both use these constants, so they always agree inside this
         * class. A peer in another process must use the same numbers.
         */
        static final int TRANSACTION_onEvent = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onMessage = (IBinder.FIRST_CALL_TRANSACTION + 1);
    }
}
