package com.velnenor.moviecreator.rmm;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCreatorServiceImpl;
import com.velnenor.moviecreator.rmm.player.PlaybackDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * What a phone has and Robolectric's device lacks, for the screens that use it: media codecs
 * (PlaybackDevice's, which the list screen probes when it starts), and binding to the app's own
 * creator service (Robolectric hands a bound connection no binder).
 */
public final class Device {

    private Device() {
    }

    public static void prepare() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, HighlightCreatorServiceImpl.class);
        IBinder binder = Robolectric.buildService(HighlightCreatorServiceImpl.class, bind)
                .create().get().onBind(bind);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, HighlightCreatorServiceImpl.class), binder);
        PlaybackDevice.installCodecs();
    }
}
