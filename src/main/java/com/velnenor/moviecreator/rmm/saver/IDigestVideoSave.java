/*
 * Declares a Binder interface with one remote call, registerListener, which hands the service a
 * listener binder and returns a DigestVideoSaveServiceStatus. Stub is the service side: onTransact
 * unpacks the call and invokes the implementation. Proxy is the client side and packs the same
 * call into a Parcel. asInterface picks between them, returning the local object when the binder
 * is in the same process and a Proxy otherwise. Both sides must keep the same Parcel layout:
 * interface token then listener binder in the request, and exception header, a 1/0 presence flag
 * and the status in the reply.
 */
package com.velnenor.moviecreator.rmm.saver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IDigestVideoSave extends IInterface {

    abstract class Stub extends Binder implements IDigestVideoSave {

        private static final String DESCRIPTOR =
                "com.velnenor.moviecreator.rmm.saver.IDigestVideoSave";

        /**
         * Transaction codes are offsets from FIRST_CALL_TRANSACTION, and the proxy and the stub
         * must use the same value for registerListener.
         */
        static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION + 0;

        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, which is
            // what lets asInterface skip the Proxy for in-process callers.
            attachInterface(this, DESCRIPTOR);
        }

        public static IDigestVideoSave asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDigestVideoSave))) {
                return ((IDigestVideoSave) iin);
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {

                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_registerListener: {
                    // Rejects a parcel whose interface token does not match DESCRIPTOR before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    IDigestVideoSaveListener listener =
                            IDigestVideoSaveListener.Stub.asInterface(data.readStrongBinder());
                    DigestVideoSaveServiceStatus _result = registerListener(listener);
                    reply.writeNoException();
                    // The leading int tells the reader whether a status follows, so a null result
                    // is sent as a single 0 and read back as null.
                    if ((_result != null)) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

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

            @Override
            public DigestVideoSaveServiceStatus registerListener(IDigestVideoSaveListener listener)
                    throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                DigestVideoSaveServiceStatus _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((listener != null)) ?
                            (listener.asBinder()) : (null)));
                    mRemote.transact(Stub.TRANSACTION_registerListener, _data, _reply, 0);
                    // Rethrows on the client any exception the stub recorded in the reply header,
                    // before the result is parsed.
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = DigestVideoSaveServiceStatus.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    // Both parcels come from a pool and are returned to it in finally, even when
                    // transact or unparceling throws.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

    }

    DigestVideoSaveServiceStatus registerListener(IDigestVideoSaveListener listener)
            throws RemoteException;

}
