package com.velnenor.moviecreator.rmm;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;

import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCreatorServiceImpl;
import com.velnenor.moviecreator.rmm.player.PlaybackDevice;
import com.velnenor.photoanalyzer.provider.imageextra.ImageExtraProvider;
import com.velnenor.photoanalyzer.provider.imageextra.ImageExtraStore;
import com.velnenor.photoanalyzer.service.PhotoAnalyzerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * What a phone has and Robolectric's device lacks, for the screens that use it: media codecs
 * (PlaybackDevice's, which the list screen probes when it starts), binding to the app's own
 * creator service (Robolectric hands a bound connection no binder), and the photo analyzer app
 * (the stand-ins of stubs/): it is installed, its service answers the bind, gets the start requests (which
 * Robolectric only records) when the main looper next goes idle, and its provider answers.
 */
public final class Device {

    private static final String ANALYZER = "com.velnenor.photoanalyzer";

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

        PackageInfo analyzerApp = new PackageInfo();
        analyzerApp.packageName = ANALYZER;
        analyzerApp.applicationInfo = new ApplicationInfo();
        analyzerApp.applicationInfo.packageName = ANALYZER;
        Shadows.shadowOf(app.getPackageManager()).installPackage(analyzerApp);
        PhotoAnalyzerService analyzer =
                Robolectric.buildService(PhotoAnalyzerService.class).create().get();
        Intent analyzerBind = new Intent(ANALYZER + ".intent.action.BIND_PHOTO_ANALYZER")
                .setPackage(ANALYZER);
        Shadows.shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(analyzerBind,
                new ComponentName(ANALYZER, PhotoAnalyzerService.class.getName()),
                analyzer.onBind(analyzerBind));
        Intent analyzerStart = new Intent(ANALYZER + ".intent.action.REQUEST_PHOTO_ANALYSIS")
                .setPackage(ANALYZER);
        Set<Intent> delivered = Collections.newSetFromMap(new IdentityHashMap<Intent, Boolean>());
        Looper.getMainLooper().getQueue().addIdleHandler(() -> {
            for (Intent started : Shadows.shadowOf(app).getAllStartedServices()) {
                if (analyzerStart.filterEquals(started) && delivered.add(started)) {
                    analyzer.onStartCommand(started, 0, delivered.size());
                }
            }
            return true;
        });
        Robolectric.setupContentProvider(ImageExtraProvider.class,
                ImageExtraStore.ImagesInfo.EXTERNAL_CONTENT_URI.getAuthority());
    }
}
