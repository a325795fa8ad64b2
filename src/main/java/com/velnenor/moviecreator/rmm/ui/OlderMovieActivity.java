/*
 * Shows one saved project's timeline on its own screen and routes playing, exporting and deleting
 * of that project through it. The project id comes from the launching intent, and a
 * TimeLineFragment is added under a fixed tag with this activity as its listener. On each resume,
 * and before playing or exporting, an IntervalValidator checks the project. mValidator marks a
 * check in progress, and a new check starts only when it is null. Each check's callbacks either
 * re-add the timeline or, when all contents are gone, show a dialog and remove it. Export results
 * arrive in onActivityResult, and a tap on the resulting snackbar reaches onDialogResult, which
 * opens the exported video.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.View;

import com.velnenor.moviecreator.rmm.HighlightPlayerActivity;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.codec.digest.service.SaveActivity;
import com.velnenor.moviecreator.rmm.gatracking.TrackedActivity;
import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.rmm.project.EditableProject;
import com.velnenor.moviecreator.rmm.project.EditableProjectDbReader;
import com.velnenor.moviecreator.rmm.timeline.TimeLineFragment;
import com.velnenor.moviecreator.rmm.ui.dialog.OnDialogResultListener;
import com.velnenor.moviecreator.rmm.ui.util.Animators;
import com.velnenor.moviecreator.rmm.util.ActionViewUtil;
import com.velnenor.moviecreator.rmm.util.MusicDLUtil;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.moviecreator.util.LogUtil;

public class OlderMovieActivity extends TrackedActivity implements OnDialogResultListener,
        TimeLineFragment.TimeLineListener {

    /**
     * Read in onCreate with -1 as the default, so an intent without this extra closes the activity
     * at once.
     */
    public static final String EXTRA_PROJECT_ID = "project_id";
    /**
     * Tag used both when adding the timeline and when looking it up in getTimeLineFragment, so the
     * two always refer to the same fragment.
     */
    private static final String TIMELINE = TimeLineFragment.class.getSimpleName();
    /**
     * Bundle key that keeps mExportedUri across recreation, so a snackbar answer after a rotation
     * can still open the exported video.
     */
    private static final String KEY_EXPORTED_URI = "mExportedUri";
    private static final String TAG = OlderMovieActivity.class.getSimpleName();
    /**
     * Specify identify code of dialog request to show notification of project invalidated.
     */
    private static final int REQUEST_CONFIRM_PROJECT_INVALIDATED = 101;
    /**
     * Specify identify code of dialog request to show confirmation of open saved project.
     */
    private static final int REQUEST_CONFIRM_OPEN_SAVED_PROJECT = 102;
    /**
     * Specify identify code of saving digest video.
     */
    private static final int REQUEST_SAVE_DIGEST_VIDEO = 202;
    /**
     * Created on the thread that builds the activity; used to defer re-enabling the timeline
     * listeners until after a validation finishes.
     */
    private Handler mHandler = new Handler();
    private long mProjectId;
    private DialogHelper mDialogHelper;
    /**
     * Non-null while a validation is in progress; runInitialValidation, play and startSaveActivity
     * start nothing new while it is set.
     */
    private IntervalValidator mValidator;
    /**
     * Address of the last exported video taken from the save screen's result; stays empty until an
     * export reports back.
     */
    private String mExportedUri = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProjectId = getIntent().getLongExtra(EXTRA_PROJECT_ID, -1);
        if (mProjectId == -1) {
            finish();
        } else {
            setContentView(R.layout.activity_older_movie);
            // The fragment is created only on a fresh start. After recreation the fragment manager
            // brings it back, so only its listener and older flag are set again on the existing
            // instance rather than adding a second one.
            if (savedInstanceState == null) {
                TrackingUtil.sendEvent("Story", "Open from older list", null, 0);
                addTimelineFragment();
            } else {
                // The current empty value is the default, so a bundle without the key leaves
                // mExportedUri as "".
                mExportedUri = savedInstanceState.getString(KEY_EXPORTED_URI, mExportedUri);
                TimeLineFragment timeLineFragment = getTimeLineFragment();
                if (timeLineFragment != null) {
                    timeLineFragment.setListener(this);
                    timeLineFragment.setOlderFlag(true);
                }
            }

            mDialogHelper = new DialogHelper(this.getApplicationContext(), getFragmentManager(), TAG);
            mDialogHelper.setOnDialogResultListener(this);

            // A tap on the background area closes the screen.
            findViewById(R.id.background).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            if (SystemUtil.isTablet(this)) {
                findViewById(R.id.background).setBackgroundColor(Color.TRANSPARENT);
            }
            // The floating button runs play, which validates first and then opens the player.
            findViewById(R.id.floating_action_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    play(OlderMovieActivity.this, mProjectId);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The project is re-read on every resume, so if it was deleted while this screen was
        // hidden the activity closes instead of validating.
        if (!existInDatabase(mProjectId)) {
            finish();
        } else {
            runInitialValidation();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_EXPORTED_URI, mExportedUri);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Only the save screen's result is handled; every other request code falls through to
            // default and is ignored.
            case REQUEST_SAVE_DIGEST_VIDEO: {
                if (resultCode == RESULT_OK) {
                    // Missing data, or the share flag set in the returned data, means no snackbar
                    // is shown.
                    if (data == null
                            || data.getBooleanExtra("com.velnenor.moviecreator.intent.extra.share", false)) {
                        break; // if the share flag is set, should do nothing
                    }
                    // show digested video notification
                    mExportedUri = data.getStringExtra("exported_url");
                    // The second argument is true only when getViewVideoIntent returns an intent
                    // for the exported address.
                    mDialogHelper.showProjectExportedSnackbar(REQUEST_CONFIRM_OPEN_SAVED_PROJECT,
                            ActionViewUtil.getViewVideoIntent(this, mExportedUri) != null);
                }
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        TimeLineFragment fragment = getTimeLineFragment();
        // The timeline gets the back press first; the activity handles it only when there is no
        // fragment or the fragment did not consume it.
        if (fragment == null || !fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Passing zero for both animations turns off the exit transition. Every route to finish,
        // including the background tap and the drawer toggle, also sends the close event.
        overridePendingTransition(0, 0);
        TrackingUtil.sendEvent("Story", "Close", null, 0);
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Whatever the result, answering the all-contents-deleted dialog closes the screen.
            case REQUEST_CONFIRM_PROJECT_INVALIDATED: {
                finish();
                break;
            }
            case REQUEST_CONFIRM_OPEN_SAVED_PROJECT: {
                if (resultCode == RESULT_OK) {
                    // The intent is rebuilt from mExportedUri; a null result opens nothing.
                    Intent intent = ActionViewUtil.getViewVideoIntent(this, mExportedUri);
                    if (intent != null) {
                        startActivity(intent);
                    }
                }

                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onDeleteProject() {
        deleteCurrentProject();
    }

    @Override
    public void onStartEffectChange() {
        // The button frame shrinks while an effect is being changed and zooms back in
        // onFinishEffectChange, whether or not anything changed.
        View view = findViewById(R.id.floating_action_button_frame);
        Animators.createZoomOutAnimator(view).start();
    }

    @Override
    public void onFinishEffectChange(boolean isChanged) {
        View view = findViewById(R.id.floating_action_button_frame);
        Animators.createZoomInAnimator(view).start();
    }

    @Override
    public void onToggleDrawerState() {
        finish();
    }

    @Override
    public void onExportProject(long projectId, boolean isShare) {
        startSaveActivity(projectId, isShare);
    }

    /**
     * replace swaps out any timeline already in the container, so re-adding after a validation
     * update leaves only one fragment under the tag.
     */
    private void addTimelineFragment() {
        TimeLineFragment fragment = new TimeLineFragment();
        fragment.setListener(this);
        fragment.setProjectId(mProjectId);
        fragment.setOlderFlag(true);

        getFragmentManager()
                .beginTransaction()
                .replace(R.id.time_line_fragment_container, fragment, TIMELINE)
                .commit();
    }

    private void removeTimelineFragment() {
        Fragment fragment = getTimeLineFragment();
        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    private void deleteCurrentProject() {
        // The delete task is started and the activity finishes right away without waiting for it.
        new DeleteProjectTask(getApplicationContext(), mProjectId).execute();
        finish();
    }

    private boolean existInDatabase(long id) {
        EditableProjectDbReader editor = new EditableProjectDbReader();
        EditableProject editableProject = (EditableProject) editor.getProject(id, this, false);
        return editableProject != null;
    }

    /**
     * Called on every resume. If a validation started here, in play or in startSaveActivity is
     * still in progress, this one is skipped and only a log line is written.
     */
    private void runInitialValidation() {
        if (mValidator != null) {
            LogUtil.logD(TAG, "Now checking.");
        } else {
            mValidator = new IntervalValidator(this, mProjectId);
            // Timeline, toolbar and menu bar listeners are switched off during the check so the
            // user cannot act on the timeline while it runs.
            setTimeLineAndMenuListener(false);
            mValidator.validate(new IntervalValidator.OnRemoveProgressListener() {
                @Override
                public void onCompleted(boolean update) {
                    // true means the validator changed the project, so the timeline fragment is
                    // replaced to show current data.
                    if (update) {
                        OlderMovieActivity.this.addTimelineFragment();
                    }
                    // Re-enabling is posted rather than done at once: commit only schedules the
                    // replace, so a direct call could still find the old fragment.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            setTimeLineAndMenuListener(true);
                        }
                    });
                    mValidator = null;
                }
                @Override
                public void onDeleted() {
                    // The dialog is answered in onDialogResult, which finishes the activity; the
                    // timeline is removed so nothing stale stays usable meanwhile.
                    mDialogHelper.showAllContentsDeletedDialog(REQUEST_CONFIRM_PROJECT_INVALIDATED);
                    removeTimelineFragment();
                    mValidator = null;
                }
            });
        }
    }

    /**
     * Validates the project, then starts the player in a new task and records the play. A tap
     * while any validation is in progress does nothing.
     */
    private void play(final Context context, final long projectId) {
        if (mValidator == null) {
            mValidator = new IntervalValidator(context, projectId);
            mValidator.validate(new IntervalValidator.OnRemoveProgressListener() {
                @Override
                public void onCompleted(boolean update) {
                    if (update) {
                        OlderMovieActivity.this.addTimelineFragment();
                    }
                    // FLAG_ACTIVITY_NEW_TASK lets this start work from any Context, not only an
                    // Activity.
                    Intent intent = new Intent(context, HighlightPlayerActivity.class);
                    intent.putExtra("com.velnenor.moviecreator.rmm.intent.extra.PROJECT_ID", projectId);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    // The project is read again after the player starts to raise its play count,
                    // update the music threshold and send the count read after incrementPlayCount.
                    EditableProjectDbReader editor = new EditableProjectDbReader();
                    EditableProject editableProject = (EditableProject) editor.getProject(projectId, context, false);
                    if (editableProject != null) {
                        editableProject.incrementPlayCount(context);
                        MusicDLUtil.updateAutoMusicDLThreshold(context);
                        TrackingUtil.sendEvent("Play Count", String.valueOf(editableProject.playCount()), null, 0);
                        mValidator = null;
                    }
                }

                @Override
                public void onDeleted() {
                    mDialogHelper.showAllContentsDeletedDialog(REQUEST_CONFIRM_PROJECT_INVALIDATED);
                    removeTimelineFragment();
                    mValidator = null;
                }
            });
        }
    }

    /**
     * Start activity of save.
     * @param projectId The project id to save.
     * @param isShare Whether to share after save or not.
     *
     */
    private void startSaveActivity(final long projectId, final boolean isShare) {
        // Same guard as play: an export request made during a validation is dropped.
        if (mValidator == null) {
            mValidator = new IntervalValidator(this, projectId);
            mValidator.validate(new IntervalValidator.OnRemoveProgressListener() {
                @Override
                public void onCompleted(boolean update) {
                    if (update) {
                        OlderMovieActivity.this.addTimelineFragment();
                    }
                    // The project is re-read because its orientation must go to the save screen
                    // along with the id and share flag.
                    EditableProjectDbReader edit = new EditableProjectDbReader();
                    EditableProject editableProject =
                            (EditableProject) edit.getProject(projectId, OlderMovieActivity.this, false);
                    if (editableProject != null) {
                        Intent intent = new Intent(
                                OlderMovieActivity.this, SaveActivity.class);
                        // onActivityResult reads an extra of this same name from the returned data
                        // and shows no snackbar when it is true.
                        intent.putExtra("com.velnenor.moviecreator.intent.extra.share", isShare);
                        intent.putExtra("com.velnenor.moviecreator.rmm.intent.extra.PROJECT_ID", projectId);
                        intent.putExtra("com.velnenor.moviecreator.intent.extra.orientation",
                                editableProject.orientation());
                        // Start activity of save for result.
                        startActivityForResult(intent, REQUEST_SAVE_DIGEST_VIDEO);
                        mValidator = null;
                    }
                }
                @Override
                public void onDeleted() {
                    mDialogHelper.showAllContentsDeletedDialog(REQUEST_CONFIRM_PROJECT_INVALIDATED);
                    removeTimelineFragment();
                    mValidator = null;
                }
            });
        }
    }

    /**
     * Returns null before the first commit has run or after removeTimelineFragment.
     */
    private TimeLineFragment getTimeLineFragment() {
        return (TimeLineFragment) getFragmentManager().findFragmentByTag(TIMELINE);
    }

    /**
     * Applies one on/off state to the timeline, primary toolbar and option menu bar listeners;
     * does nothing when no timeline fragment is attached.
     */
    private void setTimeLineAndMenuListener(boolean isOnFlag) {
        TimeLineFragment timeLineFragment = getTimeLineFragment();
        if (timeLineFragment != null) {
            if (isOnFlag) {
                timeLineFragment.setTimeLineListener(true);
                timeLineFragment.setPrimaryToolbarClickListener(true);
                timeLineFragment.setOptionalMenuBarClickListener(true);
            } else {
                timeLineFragment.setTimeLineListener(false);
                timeLineFragment.setPrimaryToolbarClickListener(false);
                timeLineFragment.setOptionalMenuBarClickListener(false);
            }
        }
    }
}
