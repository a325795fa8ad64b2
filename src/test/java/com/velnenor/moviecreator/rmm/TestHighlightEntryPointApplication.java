package com.velnenor.moviecreator.rmm;

import org.robolectric.util.ReflectionHelpers;

/**
 * The application as Robolectric starts it for each test (in place of
 * HighlightEntryPointApplication, by its name), like a new process of the app: what the app
 * keeps for its process starts empty again, so that no test sees what the tests before it left,
 * in whatever order they run. That is the databases opened once (projects, recipes), the in-app
 * broadcasts with their receivers, the launcher badges, the codecs' capabilities (each test puts
 * its own codecs into the phone), the Tag Manager values and the usage statistics setting as the
 * helper last read it, and the half second in which taps are dropped after a tap.
 */
public class TestHighlightEntryPointApplication extends HighlightEntryPointApplication {

    private static final String[] PROCESS_STATE = {
            "com.velnenor.moviecreator.rmm.project.ProjectDbOpenHelper sInstance",
            "com.velnenor.moviecreator.rmm.recipe.RecipeDbOpenHelper sInstance",
            "com.velnenor.utility.app.NarrowcastManager sInstance",
            "com.velnenor.moviecreator.rmm.util.BadgeManager sInstance",
            "com.velnenor.moviecreator.rmm.codec.util.CodecCapabilitiesManager sCodecCapabilities",
            "com.velnenor.moviecreator.rmm.util.GtmUtils sApiKey sDomain sVersionCode sVersionName"
                    + " sContainer",
            "com.velnenor.gagtmhelper.GaGtmSystemSetting sRead",
            "com.velnenor.utility.view.ClickTicker sDisallow"};

    public TestHighlightEntryPointApplication() {
        // Before the manifest's providers are created, which take the database helpers.
        for (String state : PROCESS_STATE) {
            String[] names = state.split(" ");
            Class<?> type = ReflectionHelpers.loadClass(getClass().getClassLoader(), names[0]);
            for (int i = 1; i < names.length; i++) {
                boolean flag = names[i].equals("sDisallow") || names[i].equals("sRead");
                ReflectionHelpers.setStaticField(type, names[i], flag ? (Object) false : null);
            }
        }
    }
}
