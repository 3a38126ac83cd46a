/*
 * Binder interface written to match an AIDL contract. HceBankServiceStub unmarshals incoming
 * transactions and dispatches them to getCardInfo and getPayInfo, while the private proxy marshals
 * the same calls for a remote binder. Both sides must agree on the descriptor, the transaction
 * codes and the order in which strings and the callback binder are written and read. Changing one
 * side without the other corrupts the call. asInterface returns the local object for an in-process
 * binder and wraps any other binder in the proxy.
 */
package com.unionpay.mobile.android.hce.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface HceBankService extends IInterface
{
	public static abstract class HceBankServiceStub extends Binder implements HceBankService
	{
		/**
		 * The proxy writes this as the interface token and enforceInterface in onTransact checks
		 * it, so it must match the client's descriptor exactly.
		 */
		private static final String DESCRIPTOR = "com.unionpay.mobile.android.hce.service.IHCEBankService";
		/**
		 * Codes 1 and 2 equal IBinder.FIRST_CALL_TRANSACTION and the next value. A client must
		 * send the same number for each method.
		 */
		static final int TRANSACTION_getCardInfo = 1;
		static final int TRANSACTION_getPayInfo = 2;

		public HceBankServiceStub()
		{
			// Registers this stub under DESCRIPTOR so that queryLocalInterface finds it for
			// in-process callers.
			attachInterface(this, DESCRIPTOR);
		}

		public static HceBankService asInterface(IBinder obj)
		{
			if (obj == null)
				return null;
			IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
			if ((localInterface != null) && (localInterface instanceof HceBankService))
				return (HceBankService) localInterface;
			return new HceBankServiceProxy(obj);
		}

		@Override
		public IBinder asBinder()
		{
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException
		{
			String descriptor = DESCRIPTOR;
			// Unknown codes go to Binder's default handling. INTERFACE_TRANSACTION answers with
			// the descriptor.
			switch (code)
			{
			default:
				return super.onTransact(code, data, reply, flags);
			case INTERFACE_TRANSACTION:
				reply.writeString(descriptor);
				return true;
			case TRANSACTION_getCardInfo:
				data.enforceInterface(descriptor);
				// The two strings are read in the order the proxy writes them and passed by
				// position. The implementation's first parameter receives the first string,
				// whatever it is named.
				String signAlgo = data.readString();
				String timestamp = data.readString();
				HceCallback callback = HceCallback.CallbackStub.asInterface(data.readStrongBinder());
				String publicKey = getCardInfo(signAlgo, timestamp, callback);
				// writeNoException comes before the result so that the proxy's readException
				// succeeds before its readString.
				reply.writeNoException();
				reply.writeString(publicKey);
				return true;
			case TRANSACTION_getPayInfo:
				data.enforceInterface(descriptor);
				String bankCard = data.readString();
				String tagInfo = data.readString();
				String signature = data.readString();
				callback = HceCallback.CallbackStub.asInterface(data.readStrongBinder());
				// getPayInfo writes no return value; its results reach the client only through the
				// callback.
				getPayInfo(bankCard, tagInfo, signature, callback);
				reply.writeNoException();
				return true;
			}
		}

		private static class HceBankServiceProxy implements HceBankService
		{
			private IBinder remote;

			HceBankServiceProxy(IBinder obj)
			{
				remote = obj;
			}

			@Override
			public IBinder asBinder()
			{
				return remote;
			}

			@Override
			public String getCardInfo(String signAlgo, String timestamp,
					HceCallback callback) throws RemoteException
			{
				// Parcels come from the pool and are recycled in finally, even when transact or
				// readException throws.
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(getInterfaceDescriptor());
					_data.writeString(signAlgo);
					_data.writeString(timestamp);
					_data.writeStrongBinder((callback != null ? callback.asBinder() : null));
					// Flag 0 makes this a blocking two-way call that waits for the reply.
					remote.transact(TRANSACTION_getCardInfo, _data, _reply, 0);
					_reply.readException();
					return _reply.readString();
				} finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			@Override
			public void getPayInfo(String bankCard, String tagInfo, String signature,
					HceCallback callback) throws RemoteException
			{
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try
				{
					_data.writeInterfaceToken(getInterfaceDescriptor());
					_data.writeString(bankCard);
					_data.writeString(tagInfo);
					_data.writeString(signature);
					_data.writeStrongBinder((callback != null ? callback.asBinder() : null));
					remote.transact(TRANSACTION_getPayInfo, _data, _reply, 0);
					_reply.readException();
				} finally
				{
					_reply.recycle();
					_data.recycle();
				}
			}

			public String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}

		}
	}

	public abstract String getCardInfo(String signAlgo, String timestamp, HceCallback paramHceCallback)
			throws RemoteException;

	public abstract void getPayInfo(String bankCard, String tagInfo, String signature,
			HceCallback paramHceCallback) throws RemoteException;
}
