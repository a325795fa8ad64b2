package com.velnenor.photoanalyzer.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the binder interface of the photo analyzer app's service
 * (com.velnenor.photoanalyzer, another app, served by no registry), written by hand in the form
 * that aidl generates. Only the members the app calls, and the Stub's constructor and asBinder,
 * which PhotoAnalyzerService's binder needs; asInterface gives that Stub itself when the service
 * runs in this process, else a proxy that calls the service through its binder.
 */
public interface IRemotePhotoAnalyzer extends IInterface {

    void registerObserver(IRemoteAnalysisProgressObserver observer) throws RemoteException;

    void unregisterObserver(IRemoteAnalysisProgressObserver observer) throws RemoteException;

    abstract class Stub extends Binder implements IRemotePhotoAnalyzer {
        static final String DESCRIPTOR = "com.velnenor.photoanalyzer.service.IRemotePhotoAnalyzer";
        static final int TRANSACTION_REGISTER = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_UNREGISTER = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IRemotePhotoAnalyzer asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRemotePhotoAnalyzer) {
                return (IRemotePhotoAnalyzer) local;
            }
            return new Proxy(binder);
        }

        private static class Proxy implements IRemotePhotoAnalyzer {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerObserver(IRemoteAnalysisProgressObserver observer)
                    throws RemoteException {
                call(TRANSACTION_REGISTER, observer);
            }

            @Override
            public void unregisterObserver(IRemoteAnalysisProgressObserver observer)
                    throws RemoteException {
                call(TRANSACTION_UNREGISTER, observer);
            }

            private void call(int code, IRemoteAnalysisProgressObserver observer)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(observer == null ? null : observer.asBinder());
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
