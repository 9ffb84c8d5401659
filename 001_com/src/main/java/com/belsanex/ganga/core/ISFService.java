/*
 * Binder IPC contract for showing, hiding and querying the floating view. A client turns an
 * IBinder into this interface through Stub.asInterface. In the same process that returns the
 * service object itself; across processes it wraps the binder in a Proxy. Each Proxy call writes
 * the interface token, sends a numbered transaction and rethrows any remote exception.
 * Stub.onTransact checks the token, calls the subclass method and writes back the result.
 */
package com.belsanex.ganga.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface for controlling the floating view.
 */
public interface ISFService extends IInterface {
	/**
	 * Service-side base class; a subclass supplies the three methods and is returned from the
	 * service's onBind.
	 */
	public static abstract class Stub extends Binder implements ISFService {
		private static final String DESCRIPTOR = "com.belsanex.ganga.core.ISFService";
		/**
		 * Proxy and onTransact must use the same numbers, or calls reach the wrong method.
		 */
		static final int TRANSACTION_showFloatingView = (IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_hideFloatingView = (IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_isFloatOpen = (IBinder.FIRST_CALL_TRANSACTION + 2);

		public Stub() {
			// Registers this object under the descriptor, so queryLocalInterface in the same
			// process returns it and calls skip parceling.
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an ISFService interface, generating a
		 * proxy if needed.
		 */
		public static ISFService asInterface(IBinder obj) {
			if ((obj == null)) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ISFService))) {
				return ((ISFService) iin);
			}
			// The binder lives in another process, so calls must be marshalled through a Proxy.
			return new ISFService.Stub.Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				// Descriptor queries are answered without a token check, since the caller is
				// asking which interface this is.
				case INTERFACE_TRANSACTION: {
					reply.writeString(DESCRIPTOR);
					return true;
				}
				case TRANSACTION_showFloatingView: {
					// Rejects a parcel whose interface token does not match this descriptor before
					// any work is done.
					data.enforceInterface(DESCRIPTOR);
					this.showFloatingView();
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_hideFloatingView: {
					data.enforceInterface(DESCRIPTOR);
					this.hideFloatingView();
					reply.writeNoException();
					return true;
				}
				case TRANSACTION_isFloatOpen: {
					data.enforceInterface(DESCRIPTOR);
					boolean _result = this.isFloatOpen();
					reply.writeNoException();
					// The boolean travels as an int, 1 or 0, and Proxy reads any nonzero value as
					// true.
					reply.writeInt(((_result) ? (1) : (0)));
					return true;
				}
			}
			// Codes not handled here fall through to the Binder default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ISFService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			/**
			 * Show floating view.
			 */
			@Override
			public void showFloatingView() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_showFloatingView, _data, _reply, 0);
					// Rethrows any exception the service side recorded in the reply, so remote
					// failures surface to the caller.
					_reply.readException();
				} finally {
					// The finally block returns both parcels to the pool even if transact or
					// readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Hide floating view.
			 */
			@Override
			public void hideFloatingView() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_hideFloatingView, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * Returns whether the floating view is showing.
			 */
			@Override
			public boolean isFloatOpen() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_isFloatOpen, _data, _reply, 0);
					_reply.readException();
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
		}
	}

	/**
	 * Show floating view.
	 */
	public void showFloatingView() throws RemoteException;

	/**
	 * Hide floating view.
	 */
	public void hideFloatingView() throws RemoteException;

	/**
	 * Returns whether the floating view is showing.
	 */
	public boolean isFloatOpen() throws RemoteException;
}
