package com.velnenor.photoanalyzer.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the binder interface by which the photo analyzer app's service
 * (com.velnenor.photoanalyzer, another app, served by no registry) reports its progress, written
 * by hand in the form that aidl generates. Only the members the app calls.
 */
public interface IRemoteAnalysisProgressObserver extends IInterface {

    void onChange(RemoteAnalysisProgress progress) throws RemoteException;

    abstract class Stub extends Binder implements IRemoteAnalysisProgressObserver {
        static final String DESCRIPTOR =
                "com.velnenor.photoanalyzer.service.IRemoteAnalysisProgressObserver";
        static final int TRANSACTION_ON_CHANGE = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code != TRANSACTION_ON_CHANGE) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            onChange(RemoteAnalysisProgress.CREATOR.createFromParcel(data));
            reply.writeNoException();
            return true;
        }
    }
}
