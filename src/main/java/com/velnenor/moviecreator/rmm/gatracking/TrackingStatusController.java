/*
 * Starts and stops analytics tracking, and both do nothing when TrackingUtil.appGaEnabled is false
 * for the context. Start stores the context, applies system settings, enables exception parsing
 * and subscribes to setting changes. Stop dispatches pending data and cancels that subscription.
 */
package com.velnenor.moviecreator.rmm.gatracking;

import android.content.Context;

import com.velnenor.gagtmhelper.GaGtmExceptionParser;
import com.velnenor.gagtmhelper.GaGtmSubscriber;
import com.velnenor.gagtmhelper.GaGtmSystemSetting;

/**
 * Controls starting/stopping Google Analytics tracking depending on user settings.
 */
public class TrackingStatusController {

    private GaGtmSubscriber mGaGtmSubscriber = null;

    public void startGATracking(Context context) {
        if (!TrackingUtil.appGaEnabled(context)) {
            return;
        }

        TrackingUtil.setContext(context);

        GaGtmSystemSetting.readAndSetSomcGa(context);
        GaGtmExceptionParser.enableExceptionParsing(context);
        mGaGtmSubscriber = new GaGtmSubscriber(context);
        mGaGtmSubscriber.subscribeGaSettingChanges();
    }

    public void stopGATracking(Context context) {
        if (!TrackingUtil.appGaEnabled(context)) {
            return;
        }

        TrackingUtil.dispatch(context);
        // The subscriber is only created in startGATracking, so a stop expects a start with
        // tracking enabled to have run before it.
        mGaGtmSubscriber.unsubscribeGaSettingChanges();
    }
}
