package com.velnenor.moviecreator.rmm.timeline;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.velnenor.moviecreator.rmm.BaseActivity;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogIntent;
import com.velnenor.moviecreator.rmm.player.HighlightPlayerActivity;
import com.velnenor.moviecreator.rmm.ui.DialogFactory;
import com.velnenor.moviecreator.rmm.util.LayoutUtil;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;
import com.velnenor.moviecreator.rmm.util.SystemUiVisibilitySetter;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.utility.app.dialog.DialogManager;
import com.velnenor.utility.app.dialog.OnDialogResultListener;
import com.velnenor.utility.util.LockProvider;
import com.velnenor.utility.view.Animators;

/**
 * Shows one project's scene list in a SceneListFragment and acts as that fragment's listener. The
 * project id comes from an intent extra, and a missing or negative id finishes at once. Most
 * fragment callbacks finish the activity. Load callbacks disable and re-enable the floating play
 * button, and action mode hides it and drops the top margin. The play button opens the player only
 * after insert tips have been shown and a project read section is free. A missing-contents error
 * shows a dialog whose result also finishes.
 */
public class OldStoryActivity extends BaseActivity
        implements OnDialogResultListener, SceneListFragment.Listener {

    public static final String EXTRA_PROJECT_ID = "older_movie:project_id";
    private static final String FRAGMENT_MAIN = "main";
    /**
     * The same tag is used to show the dialog in onError and to match its answer in
     * onDialogResult.
     */
    private static final String REQUEST_CONFIRM_ALL_CONTENTS_ARE_MISSING
            = "CONFIRM_ALL_CONTENTS_ARE_MISSING";

    private DialogManager mDialogManager;

    private long mProjectId;
    /**
     * True only between onPostResume and onPause; dispatchTouchEvent drops all touches while
     * false.
     */
    private boolean mIsResumed;
    /**
     * While true, adjustTopMargin uses a zero margin even when asked for a visible one.
     */
    private boolean mIsActionMode = false;
    private View mFloatingPlayButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dog.d("  UI")
                .msg(new DogIntent("intent", getIntent()))
                .trc();

        // The default -1 makes a missing extra fail the check below.
        mProjectId = getIntent().getLongExtra(EXTRA_PROJECT_ID, -1);
        if (mProjectId < 0) {
            finish();
            // Returning here skips all layout and fragment setup for an activity that is already
            // finishing.
            return;
        }

        setContentView(R.layout.activity_older_story);

        SystemUtil.setStatusBarColor(
                getWindow(),
                getResources().getColor(R.color.primary),
                getResources().getColor(R.color.status_bar_scrim));

        // A tap on the background view closes the screen.
        findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if (SystemUtil.isTablet(this)) {
            findViewById(R.id.background).setBackgroundColor(Color.TRANSPARENT);
        }

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            SystemUiVisibilitySetter.setNavigationLayoutToLight(this);
        } else {
            SystemUiVisibilitySetter.setNavigationLayoutToTranslucent(this);
        }

        mFloatingPlayButton = findViewById(R.id.fab_top);
        mFloatingPlayButton.setOnClickListener(mOnPlayButtonClickListener);

        // The listener must be set, or dialog answers never reach onDialogResult.
        mDialogManager = DialogManager.from(getSupportFragmentManager());
        mDialogManager.setOnDialogResultListener(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Only a fresh start creates the fragment; after recreation the existing one is found by
        // tag, so no second copy is added.
        boolean createIfMissing = savedInstanceState == null;
        getMainFragment(createIfMissing);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mIsResumed = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // There is no return after finish, so the margin is still adjusted.
        if (!isReadExternalStoragePermissionGranted()) {
            finish();
        }

        adjustTopMargin(true);
    }

    @Override
    protected void onPause() {
        mIsResumed = false;
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull MotionEvent ev) {
        // Returns false without dispatching while not resumed, so a paused or not yet resumed
        // screen takes no input.
        return mIsResumed && super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {

        SceneListFragment fragment = getMainFragment(false);

        // The fragment handles back first; true means it consumed the press.
        if (fragment != null && fragment.onBackPressed()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void finish() {
        Dog.d("  UI").pet();
        super.finish();
        // Passing 0, 0 after finish removes the closing animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClickNavigationIcon() {
        finish();
    }

    @Override
    public void onStartActionMode() {
        mIsActionMode = true;
        Animators.createZoomOutAnimator(mFloatingPlayButton).start();
        adjustTopMargin(false);
    }

    @Override
    public void onFinishActionMode() {
        mIsActionMode = false;
        Animators.createZoomInAnimator(mFloatingPlayButton).start();
        adjustTopMargin(true);
    }

    @Override
    public void onError() {
        mDialogManager.showDialogForResult(
                DialogFactory.contentsNotFound(this),
                REQUEST_CONFIRM_ALL_CONTENTS_ARE_MISSING);
    }

    @Override
    public void onFinish() {
        finish();
    }

    @Override
    public void onInsertTipsDenied() {
        finish();
    }

    @Override
    public void onValidationCanceled() {
        finish();
    }

    @Override
    public void onLoadStarted() {
        // Both the listener and clickability are cleared so the play button is inert until
        // onLoadFinished restores them.
        mFloatingPlayButton.setOnClickListener(null);
        mFloatingPlayButton.setClickable(false);
    }

    @Override
    public void onLoadFinished() {
        mFloatingPlayButton.setOnClickListener(mOnPlayButtonClickListener);
        mFloatingPlayButton.setClickable(true);
    }

    @Override
    public void onDialogResult(String requestTag, int resultCode, Intent intent) {
        switch (requestTag) {
            case REQUEST_CONFIRM_ALL_CONTENTS_ARE_MISSING:
                finish();
                break;
            // Unknown request tags are ignored.
            default:
                break;
        }
    }

    /**
     * Looks the fragment up by tag and adds a new one only when createIfMissing is true. Any
     * fragment found or created gets this activity as listener, so a restored fragment calls back
     * the current instance. Returns null when none exists and creation was not asked.
     */
    private SceneListFragment getMainFragment(boolean createIfMissing) {
        SceneListFragment fragment = (SceneListFragment) getSupportFragmentManager()
                .findFragmentByTag(FRAGMENT_MAIN);

        if (fragment == null && createIfMissing) {
            fragment = SceneListFragment.create(mProjectId, false);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.time_line_fragment_container, fragment, FRAGMENT_MAIN)
                    .commit();
        }

        if (fragment != null) {
            fragment.setListener(this);
        }

        return fragment;
    }

    private void startPlayerActivity() {
        LockProvider lock = LockProvider.get("projects_lock");

        // If the project's read section cannot be entered at once, the tap does nothing. Otherwise
        // the section is held only while the intent is started and is released in finally.
        if (lock.beginReadSectionImmediately(mProjectId)) {
            try {
                Intent intent = new Intent(this, HighlightPlayerActivity.class);
                intent.putExtra("com.velnenor.moviecreator.rmm.intent.extra.PROJECT_ID", mProjectId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } finally {
                lock.endReadSection(mProjectId);
            }
        }
    }

    private View.OnClickListener mOnPlayButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Before insert tips have been shown, the tap is ignored.
            if (PreferenceDataUtil.isInsertTipsShown(getApplicationContext())) {
                startPlayerActivity();
            }
        }
    };

    /**
     * Sets the background's top margin to the status bar height when visible is true and action
     * mode is off, and to 0 otherwise. Landscape is never changed, nor portrait on API level N or
     * lower. For example, onStartActionMode passes false and gets 0, and onFinishActionMode
     * restores the status bar height.
     */
    private void adjustTopMargin(boolean visible) {
        Configuration configuration = getResources().getConfiguration();

        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return;
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N
                && configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            return;
        }

        int margin;
        if (visible && !mIsActionMode) {
            margin = LayoutUtil.getStatusBarHeight(getApplication());
        } else {
            margin = 0;
        }

        FrameLayout view = (FrameLayout) findViewById(R.id.background);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
        lp.setMargins(0, margin, 0, 0);
    }

}
