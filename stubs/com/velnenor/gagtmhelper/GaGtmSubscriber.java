package com.velnenor.gagtmhelper;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the vendor helper library com.velnenor.gagtmhelper, served by no registry: follows
 * the changes of the usage statistics setting ({@link GaGtmSystemSetting}). Only the members the
 * app calls.
 */
public class GaGtmSubscriber {

    private final Context mContext;
    private final ContentObserver mObserver;

    public GaGtmSubscriber(Context context) {
        mContext = context.getApplicationContext();
        mObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                GaGtmSystemSetting.readAndSetSomcGa(mContext);
            }
        };
    }

    public void subscribeGaSettingChanges() {
        mContext.getContentResolver().registerContentObserver(
                GaGtmSystemSetting.getSettingUri(), false, mObserver);
    }

    public void unsubscribeGaSettingChanges() {
        mContext.getContentResolver().unregisterContentObserver(mObserver);
    }
}
