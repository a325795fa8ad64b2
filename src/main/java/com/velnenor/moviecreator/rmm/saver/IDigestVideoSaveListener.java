package com.velnenor.moviecreator.rmm.saver;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface through which the save service reports progress and the end of a save to the
 * screen that registered it (IDigestVideoSave.registerListener).
 */
public interface IDigestVideoSaveListener extends IInterface {

    abstract class Stub extends Binder implements IDigestVideoSaveListener {

        private static final String DESCRIPTOR =
                "com.velnenor.moviecreator.rmm.saver.IDigestVideoSaveListener";

        static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 0;

        static final int TRANSACTION_onFinished = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process, otherwise a Proxy. A
         * null binder gives null.
         */
        public static IDigestVideoSaveListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDigestVideoSaveListener) {
                return (IDigestVideoSaveListener) iin;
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
                case TRANSACTION_onProgress: {
                    data.enforceInterface(DESCRIPTOR);
                    onProgress(data.readLong(), data.readLong());
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onFinished: {
                    data.enforceInterface(DESCRIPTOR);
                    onFinished(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDigestVideoSaveListener {

            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onProgress(long totalTimeUs, long presentationTimeUs)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeLong(totalTimeUs);
                    data.writeLong(presentationTimeUs);
                    mRemote.transact(TRANSACTION_onProgress, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFinished(int errorCode, String url) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(errorCode);
                    data.writeString(url);
                    mRemote.transact(TRANSACTION_onFinished, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Progress of the save.
     *
     * @param totalTimeUs the length of the movie
     * @param presentationTimeUs the time saved so far
     */
    void onProgress(long totalTimeUs, long presentationTimeUs) throws RemoteException;

    /**
     * The save has ended.
     *
     * @param errorCode DigestVideoSaveErrorCode.SAVE_SUCCESS or the reason it failed
     * @param url the content uri of the saved movie, or null
     */
    void onFinished(int errorCode, String url) throws RemoteException;
}
