/*
 * Hosts the audio picker screen. It reads the current theme, picked audio, start position and
 * duration from the launching intent and passes them to an AudioPickerFragment. It then turns the
 * fragment's selection or cancel callback into the activity result. The result stays
 * RESULT_CANCELED unless the chosen theme, or the custom audio URI or start position, differs from
 * what the intent supplied. A replaced theme name survives recreation through saved instance state
 * and is returned on cancel. The screen closes on resume when read-external-storage permission is
 * not granted.
 */
package com.velnenor.moviecreator.rmm.audiopicker;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.velnenor.moviecreator.rmm.BaseActivity;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.util.SystemUiVisibilitySetter;
import com.velnenor.moviecreator.rmm.util.SystemUtil;

/**
 * Audio picker activity.
 */
public class AudioPickerActivity extends BaseActivity implements AudioPickerFragment.Listener {
    /**
     * Specify input music from an intent.
     */
    public static final String EXTRA_CHECKED_AUDIO = "picked_music";

    /**
     * Specify the theme music from an intent.
     */
    public static final String EXTRA_THEME_NAME = "theme_name";

    /**
     * Bundle key for mReplacedThemeName in saved instance state only; it is private, so it never
     * appears in the intent contract.
     */
    private static final String EXTRA_REPLACED_THEME_NAME = "replaced_theme_name";

    /**
     * Specify start position for BGM.
     */
    public static final String EXTRA_START_POSITION = "start_position";

    /**
     * Specify movie duration from an intent.
     */
    public static final String EXTRA_AUDIO_DURATION = "audio_duration";

    /**
     * Key to retrieve tracking target BGM module from intent.
     */
    public static final String EXTRA_TARGET_BGM = "target_bgm";

    /**
     * Key to retrieve tracking previous BGM module from intent.
     */
    public static final String EXTRA_PREVIOUS_BGM = "previous_bgm";

    /**
     * Theme name that onCanceled reports as a RESULT_OK result; null or empty means cancel returns
     * nothing.
     */
    private String mReplacedThemeName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dog.d("  UI", DogFood.trc());
        setContentView(R.layout.audio_picker);
        SystemUiVisibilitySetter.setNavigationStatusLayoutToLight(this);
        SystemUtil.setStatusBarColor(getWindow(),
                getResources().getColor(R.color.primary), getResources().getColor(R.color.status_bar_scrim));

        // Built on every onCreate even though it is only added when no tagged fragment exists yet.
        // A missing start position defaults to 0 and a missing duration to -1.
        AudioPickerFragment fragment = AudioPickerFragment.getInstance(
                getIntent().getStringExtra(EXTRA_THEME_NAME),
                getIntent().getStringExtra(EXTRA_CHECKED_AUDIO),
                getIntent().getIntExtra(EXTRA_START_POSITION, 0),
                getIntent().getIntExtra(EXTRA_AUDIO_DURATION, -1));

        // After recreation the fragment manager restores the earlier fragment under this tag, so
        // adding again would stack a duplicate; the new instance is then simply discarded.
        if (getSupportFragmentManager().findFragmentByTag(AudioPickerFragment.class.getSimpleName()) == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.audio_select_fragment, fragment, AudioPickerFragment.class.getSimpleName());
            transaction.commit();
        }

        // Lets the hardware volume keys change music volume while a preview plays on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Default result, so leaving by back or any finish without a choice reports cancel to the
        // caller.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dog.d("  UI", DogFood.trc());
    }

    @Override
    public void onResume() {
        super.onResume();
        Dog.d("  UI", DogFood.trc());
        // Checked on every resume, so revoking the permission while the screen is in the
        // background closes it on return.
        if (!isReadExternalStoragePermissionGranted()) {
            finish();
        }
    }

    @Override
    public void onPause() {
        Dog.d("  UI", DogFood.trc());
        super.onPause();
    }

    @Override
    public void onStop() {
        Dog.d("  UI", DogFood.trc());
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Dog.d("  UI", DogFood.trc());
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Dog.d("  UI", DogFood.trc());
        outState.putString(EXTRA_REPLACED_THEME_NAME, mReplacedThemeName);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Dog.d("  UI", DogFood.trc());
        mReplacedThemeName = savedInstanceState.getString(EXTRA_REPLACED_THEME_NAME);
    }

    @Override
    public void onSelected(AbstractAudioInformation info, String previousBgm, String targetBgm) {
        Dog.d("  UI", DogFood.msg("%s -> %s", previousBgm, targetBgm));

        // An empty or null theme name marks a custom audio selection; any other value is treated
        // as a theme choice.
        if (TextUtils.isEmpty(info.getThemeName())) {
            final String uri = info.getAudioPath();
            final int startPosition = info.getStartPosition();

            final String prevUri = getIntent().getStringExtra(EXTRA_CHECKED_AUDIO);
            final int prevStartPosition = getIntent().getIntExtra(EXTRA_START_POSITION, 0);

            // TextUtils.equals treats two nulls as equal. Example: the intent held a URI with
            // start 0 and the same URI is picked with start 5000, so hasChange is true and the new
            // position is returned.
            boolean hasChange = !TextUtils.equals(prevUri, uri) || prevStartPosition != startPosition;
            if (hasChange) {
                Intent data = new Intent();
                data.putExtra(EXTRA_CHECKED_AUDIO, uri);
                data.putExtra(EXTRA_START_POSITION, startPosition);
                data.putExtra(EXTRA_TARGET_BGM, targetBgm);
                data.putExtra(EXTRA_PREVIOUS_BGM, previousBgm);
                setResult(RESULT_OK, data);
                finish();

            } else {
                // Picking the unchanged audio reports cancel, so the caller keeps its current
                // state.
                setResult(RESULT_CANCELED);
                finish();
            }

        } else {
            final String theme = info.getThemeName();

            final String prevTheme = getIntent().getStringExtra(EXTRA_THEME_NAME);
            // Only the theme name is compared, and the result below carries no audio URI or start
            // position.
            boolean hasChange = !TextUtils.equals(prevTheme, theme);
            if (hasChange) {
                Intent data = new Intent();
                data.putExtra(EXTRA_THEME_NAME, theme);
                data.putExtra(EXTRA_TARGET_BGM, targetBgm);
                data.putExtra(EXTRA_PREVIOUS_BGM, previousBgm);
                setResult(RESULT_OK, data);
                finish();

            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    public void onCanceled() {
        Dog.d("  UI", DogFood.trc());

        // Return the replaced theme, if there is one.
        if (mReplacedThemeName != null && !mReplacedThemeName.isEmpty()) {
            Intent data = new Intent();
            data.putExtra(EXTRA_THEME_NAME, mReplacedThemeName);
            setResult(RESULT_OK, data);
        }
        // Without a replaced theme the RESULT_CANCELED set in onCreate stands; the replaced-theme
        // result carries no BGM tracking extras.
        finish();
    }
}
