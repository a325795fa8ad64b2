/*
 * Defines a binder interface with a single call, registerListener, which hands a listener object
 * to the save service and returns the service's current status. Stub runs on the service side:
 * onTransact checks the interface token, turns the incoming binder back into a listener, calls the
 * implementation and writes the result into the reply. Proxy runs on the client side and performs
 * the mirror steps: it writes the token and the listener binder, makes a blocking transact call,
 * then reads the status back. Both sides must agree on DESCRIPTOR, the transaction code and the
 * 1/0 presence flag that comes before the status.
 */
package com.velnenor.moviecreator.rmm.codec.digest.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * AIDL interface
 */
public interface IDigestVideoSave extends IInterface{

    /** Registers a callback object of type IDigestVideoSaveListener to service. */
    public DigestVideoSaveServiceStatus registerListener(IDigestVideoSaveListener cb) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IDigestVideoSave {
        /**
         * Token that writeInterfaceToken puts at the head of each request and enforceInterface
         * checks on arrival, so this string must be identical in the client and the service.
         */
        private static final String DESCRIPTOR = "com.velnenor.moviecreator.rmm.codec.digest.service.IDigestVideoSave";

        /** Construct the stub at attach it to the interface. */
        public Stub() {
            // Registering this object under DESCRIPTOR is what lets queryLocalInterface in
            // asInterface find it again when the caller lives in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IDigestVideoSave interface,
         * generating a proxy if needed.
         */
        public static IDigestVideoSave asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null local interface means the binder belongs to this process, so calls go
            // straight to the object with no parceling; otherwise a Proxy wraps the remote binder.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null)) && ((iin instanceof IDigestVideoSave))) {
                return ((IDigestVideoSave) iin);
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
                // Standard descriptor query from the binder framework, answered with the token
                // only and no interface check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_registerListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IDigestVideoSaveListener _arg0;
                    // A null binder from the client comes back as a null listener, because
                    // asInterface returns null for a null argument.
                    _arg0 = IDigestVideoSaveListener.Stub.asInterface(data.readStrongBinder());
                    DigestVideoSaveServiceStatus _result = this.registerListener(_arg0);
                    reply.writeNoException();
                    // The 1/0 flag lets a null status cross the boundary; Proxy reads this same
                    // int before it decides whether to unparcel a status.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Codes other than the two handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        /** The transaction ID of registerListener method. */
        static final int TRANSACTION_registerListener = 1;

        /**
         * Use proxy model.
         */
        private static class Proxy implements IDigestVideoSave {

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

            /** Retrieves current export service status from the server. */
            @Override
            public DigestVideoSaveServiceStatus registerListener(IDigestVideoSaveListener cb) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                DigestVideoSaveServiceStatus _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((cb != null)) ? (cb.asBinder()) : (null)));
                    // Flags 0 make this a two-way synchronous call, so it blocks until the service
                    // has written the reply.
                    mRemote.transact(Stub.TRANSACTION_registerListener, _data, _reply, 0);
                    // Rethrows any exception the service recorded; it must run before readInt
                    // because the stub writes the exception header first.
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = DigestVideoSaveServiceStatus.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    // Both parcels go back to the pool in finally, even when transact or
                    // unparceling throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

    }
}
