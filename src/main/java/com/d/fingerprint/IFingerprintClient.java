/*
 * Defines a Binder callback that carries fingerprint events, each as three ints, across processes.
 * The stub receives transactions and dispatches them to onFingerprintEvent. asInterface returns
 * the local object when the binder lives in the same process, and otherwise a proxy that marshals
 * each call into a parcel. Both sides must write and read the interface token and the three ints
 * in the same order.
 */
package com.d.fingerprint;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IFingerprintClient extends IInterface {

  void onFingerprintEvent(int type, int fingerId, int groupId) throws RemoteException;

  abstract class FingerprintClientStub extends Binder implements IFingerprintClient {

    private static final String DESCRIPTOR =
        "com.fingerprints.service.IFingerprintClient";

    /**
     * Transaction code that the proxy sends and onTransact matches, so both sides must agree on
     * it.
     */
    static final int TRANSACTION_onFingerprintEvent = FIRST_CALL_TRANSACTION + 0;

    public FingerprintClientStub() {
      this.attachInterface(this, DESCRIPTOR);
    }

    public static IFingerprintClient asInterface(IBinder obj) {
      if (obj == null) {
        return null;
      } else {
        // A binder in the same process yields the local object directly, which skips parcel
        // marshalling; otherwise calls go through a proxy.
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        return (IFingerprintClient) ((iin != null
            && iin instanceof IFingerprintClient) ? (IFingerprintClient) iin
            : new FingerprintClientProxy(obj));
      }
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
        throws RemoteException {
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
        case TRANSACTION_onFingerprintEvent:
          // Throws SecurityException when the parcel's interface token differs from DESCRIPTOR.
          data.enforceInterface(DESCRIPTOR);
          int eventType = data.readInt();
          int id1 = data.readInt();
          int id2 = data.readInt();
          onFingerprintEvent(eventType, id1, id2);
          reply.writeNoException();
          return true;
      }
      // Unrecognised codes fall through to Binder's default handling.
      return super.onTransact(code, data, reply, flags);
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    private static class FingerprintClientProxy implements IFingerprintClient {

      private IBinder remote;

      FingerprintClientProxy(IBinder remote) {
        this.remote = remote;
      }

      @Override
      public IBinder asBinder() {
        return remote;
      }

      @Override
      public void onFingerprintEvent(int type, int fingerId, int groupId)
          throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken(DESCRIPTOR);
          data.writeInt(type);
          data.writeInt(fingerId);
          data.writeInt(groupId);

          // Flags value 0 makes the call synchronous, so reply.readException rethrows any
          // exception the stub reported.
          remote.transact(TRANSACTION_onFingerprintEvent, data, reply, 0);
          reply.readException();
        } finally {
          reply.recycle();
          data.recycle();
        }
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }
    }
  }
}
