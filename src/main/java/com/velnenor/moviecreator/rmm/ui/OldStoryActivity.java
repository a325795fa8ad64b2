/*
 * Shows one saved project's scene list as a SceneListFragment inside a dismissable overlay, with a
 * floating button that opens the player for that project. The project id arrives as an intent
 * extra. The fragment reports loading, action mode, errors and exit requests back through the
 * Listener callbacks, and most of those end in finish(). The play button is disabled while the
 * fragment loads, and starting the player takes a read section on the shared "projects_lock" for
 * the project id. Touch input is accepted only between onPostResume and onPause.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;

import com.velnenor.moviecreator.rmm.BaseActivity;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.rmm.player.HighlightPlayerActivity;
import com.velnenor.moviecreator.rmm.project.ProjectHelper;
import com.velnenor.moviecreator.rmm.timeline.SceneListFragment;
import com.velnenor.moviecreator.rmm.ui.dialog.OnDialogResultListener;
import com.velnenor.moviecreator.rmm.ui.util.Animators;
import com.velnenor.moviecreator.rmm.ui.util.LockProvider;
import com.velnenor.moviecreator.util.LogUtil;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;
import com.velnenor.moviecreator.rmm.util.SystemUtil;

public class OldStoryActivity extends BaseActivity
        implements OnDialogResultListener, SceneListFragment.Listener {

    /**
     * Intent extra key for the project id; a missing or negative value makes onCreate finish at
     * once.
     */
    public static final String EXTRA_PROJECT_ID = "older_movie:project_id";

    private static final String TAG = OldStoryActivity.class.getSimpleName();

    private static final String FRAGMENT_MAIN = "main";
    private static final String FRAGMENT_DIALOG = "dialog";

    private static final int REQUEST_CONFIRM_ALL_CONTENTS_ARE_MISSING = 101;

    private long mProjectId;
    /**
     * True only from onPostResume until onPause; dispatchTouchEvent uses it to gate input.
     */
    private boolean mIsResumed;
    private DialogHelper mDialogHelper;
    private View mFloatingPlayButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        LogUtil.logD(TAG, "#onCreate(" + savedInstanceState + ")");
        super.onCreate(savedInstanceState);

        // The default is -1, so an absent extra fails the check below before any layout is set.
        mProjectId = getIntent().getLongExtra(EXTRA_PROJECT_ID, -1);
        LogUtil.logD(TAG, "older_movie:project_id=" + mProjectId);
        if (mProjectId < 0) {
            finish();
            return;
        }

        setContentView(R.layout.activity_older_story);

        // click on the background to finish activity
        findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // finish activity
                finish();
            }
        });

        /* Make background transparent when running on tablet. */
        if (SystemUtil.isTablet(this)) {
            findViewById(R.id.background).setBackgroundColor(Color.TRANSPARENT);
        }

        mFloatingPlayButton = findViewById(R.id.fab_top);
        mFloatingPlayButton.setOnClickListener(mOnPlayButtonClickListener);

        mDialogHelper = new DialogHelper(this, getFragmentManager(), FRAGMENT_DIALOG);
        mDialogHelper.setOnDialogResultListener(this);

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Only a fresh start may add a new fragment; after recreation the fragment manager has
        // restored the tagged one, so this call reuses it and just reattaches the listener.
        getMainFragment(savedInstanceState == null);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mIsResumed = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The permission is checked on every resume, so revoking it while the screen is in the
        // background closes the screen on return.
        if (!isReadExternalStoragePermissionGranted()) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        mIsResumed = false;
        super.onPause();
    }

    @Override
    public boolean dispatchTouchEvent(@NonNull final MotionEvent ev) {
        // Touches are dropped whenever the activity is not resumed, so taps cannot reach views
        // after onPause or before onPostResume.
        return mIsResumed && super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        final SceneListFragment fragment = getMainFragment(false);
        // The fragment gets the first chance to handle back; the activity closes only when the
        // fragment is absent or declines.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Turns off the close animation. Every exit path, including the early one in onCreate,
        // reports a "Close" event with the project's source.
        overridePendingTransition(0, 0);

        TrackingUtil.StoryGA.sendStoryGA(ProjectHelper.getProjectSource(getApplicationContext(), mProjectId), "Close");
    }

    @Override
    public void onClickNavigationIcon() {
        finish();
    }

    @Override
    public void onStartActionMode() {
        Animators.createZoomOutAnimator(mFloatingPlayButton).start();
    }

    @Override
    public void onFinishActionMode() {
        Animators.createZoomInAnimator(mFloatingPlayButton).start();
    }

    @Override
    public void onError() {
        // The dialog's answer comes back through onDialogResult, which finishes the activity for
        // this request code.
        mDialogHelper.showAllContentsDeletedDialog(REQUEST_CONFIRM_ALL_CONTENTS_ARE_MISSING);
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
        // Both the listener and the clickable flag are cleared, so the play button ignores taps
        // until onLoadFinished restores them.
        mFloatingPlayButton.setOnClickListener(null);
        mFloatingPlayButton.setClickable(false);
    }

    @Override
    public void onLoadFinished() {
        mFloatingPlayButton.setOnClickListener(mOnPlayButtonClickListener);
        mFloatingPlayButton.setClickable(true);
    }

    @Override
    public void onDialogResult(final int requestCode, final int resultCode, final Intent data) {
        switch (requestCode) {
            case REQUEST_CONFIRM_ALL_CONTENTS_ARE_MISSING:
                finish();
                break;
            default:
                break;
        }
    }

    private View.OnClickListener mOnPlayButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            LogUtil.logD(TAG, "mOnPlayButtonClickListener onClick");
            Context context = getApplicationContext();
            // Playback starts only after the insert tips flag has been set; otherwise the click
            // does nothing.
            if (PreferenceDataUtil.isInsertTipsShown(context)) {
                startPlayerActivity();
            }
        }
    };

    /**
     * Looks up the fragment by tag and, if asked, creates and commits a new one. Whether found or
     * created, this activity is registered as its listener, because the listener is set here and
     * not at creation. Returns null when no fragment exists and creation was not requested.
     */
    private SceneListFragment getMainFragment(final boolean createIfNothing) {
        SceneListFragment fragment =
                (SceneListFragment)getFragmentManager().findFragmentByTag(FRAGMENT_MAIN);
        if (fragment == null && createIfNothing) {
            fragment = SceneListFragment.create(mProjectId, false);
            getFragmentManager().beginTransaction()
                    .add(R.id.time_line_fragment_container, fragment, FRAGMENT_MAIN)
                    .commit();
        }
        if (fragment != null) {
            fragment.setListener(this);
        }
        return fragment;
    }

    private void startPlayerActivity() {
        final LockProvider lock = LockProvider.get("projects_lock");
        // The read section is tried without waiting; if it can't be entered, the tap is ignored.
        // The lock is released as soon as startActivity returns, so it covers only the launch
        // request, not playback.
        if (lock.beginReadSectionImmediately(mProjectId)) {
            try {
                final Intent intent = new Intent(this, HighlightPlayerActivity.class);
                intent.putExtra("com.velnenor.moviecreator.rmm.intent.extra.PROJECT_ID", mProjectId);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } finally {
                lock.endReadSection(mProjectId);
            }
        }
    }
}
