/*
 * Edits one scene (one main-track interval) of a saved movie project and reports the user's choice
 * back to the calling screen as a result Intent. Each onResume reloads the project into a
 * ProjectEditor and restarts a loader. The loaded SceneEditorData creates the SceneViewerFragment
 * once and refreshes it afterwards, while a bitmap from the launching Intent stands in until the
 * viewer draws. Toolbar actions either finish at once (delete) or launch child editors for the
 * title, note or replacement content. Their results are queued in a TaskHolder and handled only
 * after the next onResume has rebuilt the editor. A changed value ends the activity with a flag
 * and the new value as extras.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.velnenor.moviecreator.rmm.BaseActivity;
import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.facebook.provider.FacebookDataStoreContract;
import com.velnenor.moviecreator.rmm.highlight.ContentSlot;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedPhotoGetter;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.PickedVideoGetter;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.DecorationTextThemeSelector;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.logdog.DogIntent;
import com.velnenor.moviecreator.rmm.meta.video.VideoMetaGetterUtils;
import com.velnenor.moviecreator.rmm.project.ContentInterval;
import com.velnenor.moviecreator.rmm.project.ExtensionInterval;
import com.velnenor.moviecreator.rmm.project.ImageTextInterval;
import com.velnenor.moviecreator.rmm.project.PhotoInterval;
import com.velnenor.moviecreator.rmm.project.ProjectEditor;
import com.velnenor.moviecreator.rmm.project.ProjectHelper;
import com.velnenor.moviecreator.rmm.project.TextInterval;
import com.velnenor.moviecreator.rmm.project.VideoIntervalFactory;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.renderer.DecorationType;
import com.velnenor.moviecreator.rmm.renderer.TextType;
import com.velnenor.moviecreator.rmm.saver.CapabilityUtil;
import com.velnenor.moviecreator.rmm.timeline.TimelineUtils.MediaUnmountedBroadcastReceiver;
import com.velnenor.moviecreator.rmm.util.ActionPickUtil;
import com.velnenor.moviecreator.rmm.util.ContentsCheckUtil;
import com.velnenor.moviecreator.rmm.util.DatabaseUtil;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.utility.app.dialog.DialogManager;
import com.velnenor.utility.util.LockProvider;
import com.velnenor.utility.util.TaskHolder;
import com.velnenor.utility.widget.AspectRatioLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * The class handles user view and interactive.
 */
public class SceneEditorActivity extends BaseActivity implements ActionMenuView.OnMenuItemClickListener,
        LoaderManager.LoaderCallbacks, SceneViewerFragment.SceneViewerFragmentListener {

    /**
     * Request codes telling apart the child activities started here; onActivityResult defers
     * exactly these five codes and passes any other code to the superclass.
     */
    private static final int REQUEST_EDIT_TITLE = 111;

    private static final int REQUEST_PICK_CONTENT = 222;

    private static final int REQUEST_EDIT_OVERLAY_NOTE = 333;

    private static final int REQUEST_EDIT_INSERT_NOTE = 444;

    /**
     * Section-title edits come back with the same overlay-note flag as REQUEST_EDIT_OVERLAY_NOTE;
     * only the request code that launched the editor differs.
     */
    private static final int REQUEST_EDIT_SECTION_TITLE = 555;

    /** Project id. */
    public static final String EXTRA_PROJECT_ID = "scene_editor:project_id";

    /** Interval id to show and edit. */
    public static final String EXTRA_INTERVAL_ID = "scene_editor:interval_id";

    /** Flag if the interval is deleted. */
    public static final String EXTRA_IS_DELETED = "scene_editor:is_deleted";

    /** Updated title. */
    public static final String EXTRA_TITLE = "scene_editor:title";

    /** Updated subtitle. */
    public static final String EXTRA_SUBTITLE = "scene_editor:subtitle";

    /** Updated note of the interval. */
    public static final String EXTRA_NOTE = "scene_editor:note";

    /** Flag if the interval is swapped to other content. */
    public static final String EXTRA_IS_SWAPPED = "scene_editor:is_swapped";

    /** Bitmap show as a place holder before each viewer is ready.*/
    public static final String EXTRA_IMAGE_BITMAP = "scene_editor:image_bitmap";

    /** Flag if the title of the interval is edited. */
    public static final String EXTRA_IS_TITLE_EDITED = "scene_editor:is_title_edited";

    /** Deleted the last scene item. */
    public static final String EXTRA_IS_DELETE_LAST_ITEM = "scene_editor:is_delete_last_item";

    /** Tag for the viewer.*/
    public static final String FRAGMENT_VIEWER = "viewer";

    /** Updated Design effects (THEME) of the text in title interval. */
    public static final String EXTRA_DECORATION =
            "scene_editor:decoration";

    /** Flag if the Insert note in the interval is edited. */
    public static final String EXTRA_IS_INSERT_NOTE_EDITED = "scene_editor:is_insert_note_edited";

    /** Flag if the Overlay note in the interval is edited. */
    public static final String EXTRA_IS_OVERLAY_NOTE_EDITED = "scene_editor:is_overlay_note_edited";

    /** Flag if the sound is enabled. */
    public static final String EXTRA_IS_SOUND_ENABLE = "extra_is_sound_enable";

    /** Trimming range. */
    public static final String EXTRA_TRIMMING_RANGE =
            "scene_editor:trimming_range";

    /** Updated focus of the image. */
    public static final String EXTRA_FOCUS_RECT =
            "scene_editor:focus_rect";
    /**
     * Extra key for the focus rectangle of video content, kept apart from EXTRA_FOCUS_RECT.
     */
    public static final String EXTRA_VIDEO_FOCUS_RECT =
            "scene_editor:video_focus_rect";

    /**
     * Id of the single loader; onCreateLoader, onLoadFinished and onLoaderReset act only on this
     * id.
     */
    private static final int LOADER_ID = 201;

    private LoaderManager mLoaderManager;

    /** Project id to edit. */
    private long mProjectId = -1;
    /** Interval id to edit. */
    private long mIntervalId = -1;

    /**
     * Rebuilt from storage on every onResume. It is null before the first resume, and it is set to
     * null when the project or interval can't be loaded.
     */
    private ProjectEditor mProjectEditor;

    /** TaskHolder of custom resume. */
    private TaskHolder mTaskHolder;

    /** Placeholder image shown until the viewer has drawn its content. */
    private ImageView mThumbnail;

    /** Fragment to show scene viewers. */
    private SceneViewerFragment mViewerFragment;

    /**
     * Shows the swap-failure dialog through the support fragment manager.
     */
    private DialogManager mDialogManager;

    /**
     * Registered in onResume and unregistered in onPause, so its lifetime matches the foreground
     * period.
     */
    private MediaUnmountedBroadcastReceiver mMediaUnmountedBroadcastReceiver = new MediaUnmountedBroadcastReceiver();

    /**
     * Holds the toolbar's inline menu. The menu is inflated into this view rather than through
     * onCreateOptionsMenu, so its clicks arrive in onMenuItemClick and item state is set directly
     * in onResume.
     */
    private ActionMenuView mActionMenuView;

    /**
     * Created with the no-argument constructor on the thread that builds the activity. Posted
     * runnables therefore run on that thread's looper after the current loader callback returns.
     */
    private Handler mHandler = new Handler();

    /**
     * Reasons a picked replacement is refused; handleSwapError maps each one to a dialog message.
     */
    private enum SwapErrorType {
        NOT_EXTERNAL_CONTENTS,
        BROKEN_PHOTO_CONTENTS,
        LARGE_VIDEO,
        SHORT_VIDEO,
        MUTE_VIDEO,
        UNSUPPORTED_MIME_TYPE,
        BITMAP_CREATE_FAILED,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dog.d("  UI").pet();

        Intent intent = getIntent();
        // Both ids default to -1 when missing. getProjectEditor treats a project id of -1 or less
        // as not found, which ends the activity in onResume.
        mProjectId = intent.getLongExtra(EXTRA_PROJECT_ID, -1);
        mIntervalId = intent.getLongExtra(EXTRA_INTERVAL_ID, -1);

        mDialogManager = DialogManager.from(getSupportFragmentManager());

        // Collects work that must wait for the next onResume, where the project editor is
        // reloaded.
        mTaskHolder = new TaskHolder();

        setTitle(null);
        setContentView(R.layout.activity_scene_editor);

        Toolbar toolbar = (Toolbar) findViewById(R.id.action_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mActionMenuView = (ActionMenuView) findViewById(R.id.action_menu);
        mActionMenuView.setOnMenuItemClickListener(this);
        getMenuInflater().inflate(R.menu.activity_scene_editor, mActionMenuView.getMenu());

        // In landscape the frame fills its parent and is given an aspect ratio of 0 in place of
        // the one from the layout.
        if (SystemUtil.isLandScape(this)) {
            AspectRatioLayout frame = (AspectRatioLayout) findViewById(R.id.frame);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) frame.getLayoutParams();
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            frame.setAspectRatio(0);
        }

        // A fragment found by tag means the activity was recreated with its viewer already
        // attached, so the placeholder is skipped and mThumbnail stays null. Otherwise the
        // caller's bitmap is shown until onContentImageDrawCompleted hides it.
        mViewerFragment = (SceneViewerFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_VIEWER);
        if (mViewerFragment == null) {
            mThumbnail = (ImageView) findViewById(R.id.thumbnail);
            mThumbnail.setVisibility(View.VISIBLE);
            mThumbnail.setImageBitmap((Bitmap) intent.getParcelableExtra(EXTRA_IMAGE_BITMAP));
        }

        // This is the framework LoaderManager, not the support one, which matches the
        // android.content.Loader callbacks below.
        mLoaderManager = getLoaderManager();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Dog.d("  UI").pet();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Dog.d("  UI").pet();

        // Registered before the permission check, so an early finish still leaves a registration
        // for onPause to undo.
        mMediaUnmountedBroadcastReceiver.register(this);
        // Without read access to external storage the activity closes without setting a result.
        if (!isReadExternalStoragePermissionGranted()) {
            finish();
            return;
        }

        // Reloaded on every resume, so the queued results handled below compare against the
        // project as it is currently stored.
        mProjectEditor = getProjectEditor(mProjectId, mIntervalId);
        if (mProjectEditor == null) {
            // Queued results are dropped because there is no editor to check them against, and the
            // caller receives RESULT_CANCELED.
            mTaskHolder.clear();
            setResult(Activity.RESULT_CANCELED);
            finish();
            Dog.w("  UI").msg("Project not found.").pet();
            return;
        }

        // The interval is looked up again after getProjectEditor already checked it; a negative
        // index still cancels in the same way.
        int index = mProjectEditor.indexOfMainTrackInterval(mIntervalId);
        if (index < 0) {
            Dog.w("  UI").msg("Interval not found in the project.").pet();
            mTaskHolder.clear();
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }
        VisualIntervalBase mainTrackInterval =
                mProjectEditor.getEditingProject().mainTrackIntervals().get(index);

        // Title editing is shown only when this scene is first in the main track (index 0). For a
        // scene at index 3, for example, the item is hidden.
        MenuItem title =  mActionMenuView.getMenu().findItem(R.id.action_edit_title);
        if (title != null) {
            title.setVisible(mProjectEditor.indexOfMainTrackInterval(mIntervalId) == 0);
        }

        // The note item is only ever disabled here, for an interval whose overlay text isn't
        // editable; nothing in this class enables it again.
        MenuItem item =  mActionMenuView.getMenu().findItem(R.id.action_edit_note);
        if (item != null && !ProjectEditor.isOverlayTextEditable(mainTrackInterval)) {
            item.setEnabled(false);
        }

        // create viewers
        mLoaderManager.restartLoader(LOADER_ID, SceneEditorDataLoader.args(mProjectId, mIntervalId), this);

        // The results queued by onActivityResult run only now, after the editor and interval are
        // known to exist. The loader restarted just before delivers fresh data to the viewer
        // asynchronously.
        mTaskHolder.executeAll();
    }

    @Override
    public void onPause() {
        Dog.d("  UI").pet();
        // Unregistered before super.onPause, pairing the registration in onResume.
        mMediaUnmountedBroadcastReceiver.unregister();
        super.onPause();
    }

    @Override
    protected void onStop() {
        Dog.d("  UI").pet();
        // Once hidden here, the placeholder is not shown again, since only onCreate makes it
        // visible.
        if (mThumbnail != null) {
            mThumbnail.setVisibility(View.INVISIBLE);
        }

        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
        case android.R.id.home:
            // Home button also behaves as the back key.
            Intent intent = new Intent();
            // Same result as onBackPressed: the interval id plus whatever the viewer fragment
            // adds, with RESULT_OK even when nothing was edited.
            intent.putExtra(EXTRA_INTERVAL_ID, mIntervalId);
            if (mViewerFragment != null) {
                mViewerFragment.getResult(intent);
            }
            setResult(RESULT_OK, intent);
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller gets
        // RESULT_OK with the interval id and the viewer's additions.
        Intent intent = new Intent();
        intent.putExtra(EXTRA_INTERVAL_ID, mIntervalId);
        if (mViewerFragment != null) {
            mViewerFragment.getResult(intent);
        }
        setResult(RESULT_OK, intent);

        super.onBackPressed();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Dog.d(
                "  UI",
                DogFood.arg("requestCode", requestCode).arg("resultCode", resultCode)
                    .msg(new DogIntent("data", data)));

        // Child results arrive before onResume, while mProjectEditor still holds the editor from
        // the previous resume, or null after recreation. Queuing them lets onResume reload the
        // project first and then run handleActivityResult.
        switch (requestCode) {
        case REQUEST_EDIT_TITLE:
        case REQUEST_PICK_CONTENT:
        case REQUEST_EDIT_OVERLAY_NOTE:
        case REQUEST_EDIT_INSERT_NOTE:
        case REQUEST_EDIT_SECTION_TITLE:
            mTaskHolder.add(new Runnable() {
                @Override
                public void run() {
                    handleActivityResult(requestCode, resultCode, data);
                }
            });
            break;
        default:
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
    }

    /**
     * Runs from the TaskHolder inside onResume, after mProjectEditor has been reloaded and the
     * interval found.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Dog.d(
                "  UI",
                DogFood.arg("requestCode", requestCode).arg("resultCode", resultCode)
                    .msg(new DogIntent("data", data)));
        Intent intent;
        switch (requestCode) {
        case REQUEST_EDIT_TITLE:
            // The keys "primary_text", "secondary_text" and "decoration_name" are read from the
            // title editor's result. A cancel or null data leaves this screen open with nothing
            // changed.
            if (resultCode == RESULT_OK && data != null) {
                String title = data.getStringExtra("primary_text");
                String subTitle = data.getStringExtra("secondary_text");
                String decorationId =
                        data.getStringExtra("decoration_name");
                DecorationType decorationType =
                        DecorationTextThemeSelector.DecorationTextTheme.get(decorationId);
                DecorationType prevDecoration =
                        ProjectHelper.getTextDecoration(mProjectEditor.getEditingProject());
                // Finishes only if the text or the design differs from the stored project. For
                // example, "Trip" returned for a stored "Trip", with the same subtitle and
                // decoration, keeps this screen open and sets no result.
                if (isChangedTitleText(title, subTitle) ||
                        isChangedTitleDesign(decorationType)) {

                    intent = new Intent();
                    intent.putExtra(EXTRA_IS_TITLE_EDITED, true);
                    intent.putExtra(EXTRA_INTERVAL_ID, mIntervalId);
                    intent.putExtra(EXTRA_TITLE, title);
                    intent.putExtra(EXTRA_SUBTITLE, subTitle);
                    // The decoration id is passed back as received, not the resolved
                    // DecorationType.
                    intent.putExtra(EXTRA_DECORATION, decorationId);
                    if (mViewerFragment != null) {
                        mViewerFragment.getResult(intent);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
            break;
        case REQUEST_PICK_CONTENT:
            boolean isValidContent = false;
            // isValidContent stays false for a cancel or missing data, so data.getData() below is
            // reached only with non-null data.
            if (resultCode == RESULT_OK && data != null) {
                Uri uri = data.getData();
                // Refusals show their own dialog inside validatePickedVisualContent and keep this
                // screen open for another attempt.
                isValidContent = validatePickedVisualContent(mProjectEditor, mIntervalId, uri);
            }
            if (isValidContent) {
                intent = new Intent();
                intent.putExtra(EXTRA_IS_SWAPPED, true);
                intent.putExtra(EXTRA_INTERVAL_ID, mIntervalId);
                // Only the picked URI is returned with the swap flag; the interval built during
                // validation is not part of the result.
                intent.setData(data.getData());
                setResult(RESULT_OK, intent);
                finish();
            }
            break;
        case REQUEST_EDIT_OVERLAY_NOTE:
            handleEditNoteTextResult(resultCode, data, EXTRA_IS_OVERLAY_NOTE_EDITED);
            break;
        case REQUEST_EDIT_INSERT_NOTE:
            handleEditNoteTextResult(resultCode, data, EXTRA_IS_INSERT_NOTE_EDITED);
            break;
        case REQUEST_EDIT_SECTION_TITLE:
            handleEditNoteTextResult(resultCode, data, EXTRA_IS_OVERLAY_NOTE_EDITED);
            break;
        default:
            break;
        }
    }

    /**
     * Confirm whether text editing output is completed successfully,
     * and store the result in intent.
     * @param resultCode The result code returned from the child activity.
     * @param data Returned Intent.
     * @param editedText Result extra to identify each text editing result.
     */
    private void handleEditNoteTextResult(int resultCode, Intent data, String editedText) {
        String note;
        if (resultCode == RESULT_OK && data != null) {
            // "notes_Text" is the same key used to pass the existing note to
            // TimeLineNoteEditorActivity in onMenuItemClick.
            note = data.getStringExtra("notes_Text");
            // An unchanged note returns without setting a result, leaving this screen open.
            if (!isOverlayTextAreChanged(note)) {
                return;
            }
            Intent intent = new Intent();
            // editedText is the flag key chosen by the request code, so one handler serves
            // overlay, insert and section edits.
            intent.putExtra(editedText, true);
            intent.putExtra(EXTRA_INTERVAL_ID, mIntervalId);
            intent.putExtra(EXTRA_NOTE, note);
            if (mViewerFragment != null) {
                mViewerFragment.getResult(intent);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Dog.d("  UI").pet();
        // Menu actions are ignored until the viewer fragment exists, and while its needLock
        // returns true.
        if (mViewerFragment == null || mViewerFragment.needLock()) {
            return false;
        }
        switch (item.getItemId()) {
        case R.id.action_delete:
            Intent intent = new Intent();
            // Removing the only remaining scene is reported with its own flag instead of
            // EXTRA_IS_DELETED. A main track of 1 interval gives EXTRA_IS_DELETE_LAST_ITEM, while
            // one of 4 gives EXTRA_IS_DELETED.
            if (mProjectEditor.getEditingProject().mainTrackIntervals().size() <= 1) {
                intent.putExtra(EXTRA_IS_DELETE_LAST_ITEM, true);
            } else {
                intent.putExtra(EXTRA_IS_DELETED, true);
                int index = mProjectEditor.indexOfMainTrackInterval(mIntervalId);
                // If the interval is no longer in the project, the click is consumed without a
                // result or finish.
                if (index < 0) {
                    return true;
                }
                VisualIntervalBase interval =
                        mProjectEditor.getEditingProject().mainTrackIntervals().get(index);
            }

            intent.putExtra(EXTRA_INTERVAL_ID, mIntervalId);
            setResult(RESULT_OK, intent);
            finish();
            return true;
        case R.id.action_edit_title:
            // Passes the project's current title and subtitle so the editor starts from them;
            // isChangedTitleText later compares against the same stored values.
            intent =
                    new Intent(SceneEditorActivity.this,
                            TimeLineTitleEditorActivity.class);
            intent.putExtra(
                    "primary_text",
                    mProjectEditor.getEditingProject()
                            .title());
            intent.putExtra(
                    "secondary_text",
                    mProjectEditor.getEditingProject()
                            .subTitle());
            intent.putExtra(
                    EXTRA_PROJECT_ID,
                    mProjectId);
            intent.putExtra(
                    EXTRA_INTERVAL_ID,
                    mIntervalId);
            startActivityForResult
                    (intent,
                            REQUEST_EDIT_TITLE);
            return true;
        case R.id.action_edit_note:
            intent = new Intent(SceneEditorActivity.this,
                            TimeLineNoteEditorActivity.class);
            // Evaluated before the index check; getExistingNoteText does its own lookup and
            // returns null when the interval is gone.
            intent.putExtra("notes_Text",
                            getExistingNoteText());
            int index = mProjectEditor.indexOfMainTrackInterval(mIntervalId);
            if (index < 0) {
                return true;
            }
            VisualIntervalBase interval = mProjectEditor.getEditingProject().mainTrackIntervals().get(index);
            // The request code decides which flag the result carries. Extension intervals get the
            // section-title code, intervals with an insert text child get the insert-note code,
            // and all others get the overlay-note code.
            if (interval instanceof ExtensionInterval) {
                startActivityForResult
                    (intent,
                                 REQUEST_EDIT_SECTION_TITLE);
                return true;
            }
            if (ProjectHelper.getInsertTextInterval(interval) != null) {
                startActivityForResult
                    (intent,
                                 REQUEST_EDIT_INSERT_NOTE);
            } else {
                startActivityForResult
                    (intent,
                                 REQUEST_EDIT_OVERLAY_NOTE);
            }
            return true;
        case R.id.action_swap:
            // Single selection only, so the result comes back as one URI in getData.
            Intent swap = ActionPickUtil.getPhotosAndVideosPickerIntent(this);
            swap.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            startActivityForResult(swap, REQUEST_PICK_CONTENT);
            return true;
        default:
            return false;
        }
    }

    @Override
    public void onEditingViewerDenied(boolean enable) {
        // A false flag from the viewer closes the activity without setting a result here.
        if (!enable) {
            finish();
        }
    }

    @Override
    public void onContentImageDrawCompleted() {
        Dog.d("  UI").pet();
        if (mThumbnail != null) {
            // Hides the placeholder once the viewer has drawn. Later calls find it already
            // invisible, and a restored activity has no placeholder at all.
            if (mThumbnail.getVisibility() == View.VISIBLE) {
                mThumbnail.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (mViewerFragment != null) {
            // Forwarded because fragments have no onUserLeaveHint callback of their own.
            mViewerFragment.onUserLeaveHint();
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Dog.d("  UI").pet();
        switch (id) {
        case LOADER_ID:
            // The loader gets the application context rather than this activity, so it holds no
            // reference to an activity instance across recreation. It also gets the lock provided
            // under the "projects_lock" name.
            return new SceneEditorDataLoader(getApplicationContext(), args, LockProvider.get("projects_lock"));
        default:
            return null;
        }
    }

    @Override
    public void onLoadFinished(Loader loader, final Object data) {
        Dog.d("  UI").pet();
        // Null data from the loader closes the editor without a result.
        if (data == null) {
            finish();
            return;
        }

        switch (loader.getId()) {
        case LOADER_ID:
            // The fragment work is posted instead of run in the callback, since committing a
            // transaction inside onLoadFinished can throw IllegalStateException. The catch still
            // covers a commit made after the state was saved.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The first delivery creates and attaches the viewer under FRAGMENT_VIEWER.
                    // Later deliveries, such as after each restart in onResume, update the
                    // existing fragment.
                    if (mViewerFragment == null) {
                        SceneViewerFragment fragment =
                                SceneViewerFragmentFactory.createSceneViewerFragment((SceneEditorData) data);
                        // A null fragment from the factory leaves mViewerFragment null, so menu
                        // clicks stay ignored and the placeholder stays visible.
                        if (fragment != null) {
                            FragmentManager fm = getSupportFragmentManager();
                            FragmentTransaction trans = fm.beginTransaction();
                            if (trans != null) {
                                try {
                                    trans.add(R.id.content, fragment, FRAGMENT_VIEWER).commit();
                                    // Assigned only after commit returns, so a failed commit
                                    // leaves no reference to an unattached fragment.
                                    mViewerFragment = fragment;
                                } catch (IllegalStateException e) {
                                    Dog.w("  UI", e);
                                    finish();
                                }
                            }
                        }
                    } else {
                        mViewerFragment.onDataSetChanged((SceneEditorData) data);
                    }
                }
            });
            break;
        default:
            break;
        }

    }

    @Override
    public void onLoaderReset(Loader loader) {
        Dog.d("  UI").pet();
        switch (loader.getId()) {
        case LOADER_ID:
            // Tells the viewer its data is gone by passing null, also through the handler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mViewerFragment != null) {
                        mViewerFragment.onDataSetChanged(null);
                    }
                }
            });
            break;
        default:
            break;
        }
    }

    private ProjectEditor getProjectEditor(long projectId, long intervalId) {
        // -1 is the default when EXTRA_PROJECT_ID is missing, so a missing id yields null. Each
        // null returned here makes onResume cancel and finish.
        if (projectId <= -1) {
            return null;
        }

        TimeLineProjectReader reader = new TimeLineProjectReader();
        // The reader may give null when the project can't be read; the cast expects a
        // WritableProject for this call.
        WritableProject project = (WritableProject) reader.getProject(projectId, this, true);
        if (project == null) {
            return null;
        }

        ProjectEditor editor = new ProjectEditor(project);

        int index = editor.indexOfMainTrackInterval(intervalId);
        if (index < 0) {
            return null;
        }

        VisualIntervalBase interval = project.mainTrackIntervals().get(index);
        // A scene whose media file no longer exists is treated like a missing project, so the
        // editor does not open on it.
        if (!checkFileExists(interval)) {
            return null;
        }
        return editor;
    }

    private boolean validatePickedVisualContent(ProjectEditor projectEditor, long intervalId,
                                                Uri uri) {
        // Checks a picked URI in a fixed order and returns true only for content that could
        // replace the interval. Every refusal shows a dialog through handleSwapError, except a
        // missing interval or a null PickedPhoto.
        int index = projectEditor.indexOfMainTrackInterval(intervalId);
        if (index < 0) {
            return false;
        }
        VisualIntervalBase interval =
                projectEditor.getEditingProject().mainTrackIntervals().get(index);
        // URIs recognised by FacebookDataStoreContract.PhotoSummaries are accepted without any of
        // the file checks below.
        if (FacebookDataStoreContract.PhotoSummaries.isItemUri(uri)) {
            return true;
        }
        // A URI that can't be resolved to a media URI is reported with the generic message.
        Uri fileUri = ContentsCheckUtil.getMediaUri(this, uri);
        if (fileUri == null) {
            handleSwapError(SwapErrorType.BITMAP_CREATE_FAILED);
            return false;
        }

        if (!ContentsCheckUtil.isMediaStore(fileUri)) {
            handleSwapError(SwapErrorType.NOT_EXTERNAL_CONTENTS);
            return false;
        }

        ContentInterval newContent = null;
        if (ContentsCheckUtil.isSupportedImageFile(this, fileUri)) {
            PickedPhoto photo = PickedPhotoGetter.getPickedPhoto(this, fileUri);
            if (photo == null) {
                return false;
            }
            // A zero or negative dimension, such as 0 x 1080, marks the photo as broken.
            if (photo.width <= 0 || photo.height <= 0) {
                handleSwapError(SwapErrorType.BROKEN_PHOTO_CONTENTS);
                return false;
            }
            // Uses the replaced interval's start and duration, so a swap keeps the scene's timing;
            // only whether this build succeeds affects the result.
            newContent =
                    new PhotoInterval(interval.getStartTimeMs(), interval.getDurationMs(),
                            fileUri.toString(), photo.data, photo.source, photo.sourceExtra);
        } else if (ContentsCheckUtil.isVideoMp4File(this, fileUri)) {
            // The width limit is read from CapabilityUtil for this context.
            if (!ContentsCheckUtil.isLessThanFullHdVideo(
                    this, fileUri, CapabilityUtil.getAllowedVideoWidth(this))) {
                handleSwapError(SwapErrorType.LARGE_VIDEO);
                return false;
            }
            int videoDurationMs =
                    VideoMetaGetterUtils.getVideoDurationMs(this, fileUri);
            int requiredDurationMs =
                    HighlightThemeSelector.getRequiredVideoDurationInAllTheme(this);
            // The video must be at least as long as the duration required in all themes. With 3000
            // ms required, a 2500 ms video is refused as SHORT_VIDEO, while exactly 3000 ms
            // passes.
            if (requiredDurationMs > videoDurationMs) {
                handleSwapError(SwapErrorType.SHORT_VIDEO);
                return false;
            }

            // A null PickedVideo is reported as MUTE_VIDEO, which handleSwapError shows with the
            // generic message.
            PickedVideo video =
                    PickedVideoGetter.getPickedVideo(this, fileUri, interval.getDurationMs());
            if (video == null) {
                handleSwapError(SwapErrorType.MUTE_VIDEO);
                return false;
            }

            // The slot copies the interval's start and duration, with an empty list and 0 for its
            // remaining arguments.
            ContentSlot slot = new ContentSlot(interval.getStartTimeMs(), interval.getDurationMs(),
                                               new ArrayList<>(),
                                               0);
            newContent = VideoIntervalFactory.createVideoIntervalForSlot(this, video, slot);
        } else {
            handleSwapError(SwapErrorType.UNSUPPORTED_MIME_TYPE);
            return false;
        }

        // The photo path builds its interval with new, so it never reaches this branch. In
        // practice only a video the factory could not build is reported here as SHORT_VIDEO.
        if (newContent == null) {
            handleSwapError(SwapErrorType.SHORT_VIDEO);
            return false;
        }
        return true;
    }

    /**
     * Get existing note text from insert.
     * @return The note text if present, null if otherwise.
     */
    private String getExistingNoteText() {
        // Returns the text of the first child, in list order, that has an accepted text type.
        // Children [TextInterval OVERLAY "Beach"] give "Beach", and no matching child gives null,
        // which the note editor receives as its starting text.
        int index = mProjectEditor.indexOfMainTrackInterval(mIntervalId);
        if (index < 0) {
            return null;
        }
        VisualIntervalBase mainTrackInterval =
                mProjectEditor.getEditingProject().mainTrackIntervals().get(index);
        List<VisualIntervalBase> childIntervals = mainTrackInterval.childInterval();
        for (VisualIntervalBase childInterval : childIntervals) {
            // ImageTextInterval is tested before TextInterval, and each class accepts its own set
            // of text types.
            if (childInterval instanceof ImageTextInterval) {
                ImageTextInterval it = (ImageTextInterval) childInterval;
                TextType textType = it.getTextRenderInfo().getTextType();
                if (textType.getType() == TextType.Type.POSTED_BY
                        || textType.getType() == TextType.Type.REPLY_MESSAGE) {
                    return it.getText();
                }
            } else if (childInterval instanceof TextInterval) {
                TextInterval it = (TextInterval) childInterval;
                TextType textType = it.getTextRenderInfo().getTextType();
                if (textType.getType() == TextType.Type.OVERLAY
                        || textType.getType() == TextType.Type.INSERT
                        || textType.getType() == TextType.Type.SECTION
                        || textType.getType() == TextType.Type.POSTED_BY_MESSAGE) {
                    return it.getText();
                }
            }
        }
        return null;
    }


    /**
     * check whether overlay text are changed.
     * @param note string which is to check whether changed
     * @return boolean value true if at least one type of overly text changed
     */
    private boolean isOverlayTextAreChanged(String note) {
        // True if the note differs from the overlay, insert, section, posted-by, reply-message or
        // posted-by-message text, whichever of them exists.
        if (isChildTextAreChanged(TextType.Type.OVERLAY, note)
                || isChildTextAreChanged(TextType.Type.INSERT, note)
                || isChildTextAreChanged(TextType.Type.SECTION, note)
                || isChildTextAreChanged(TextType.Type.POSTED_BY, note)
                || isChildTextAreChanged(TextType.Type.REPLY_MESSAGE, note)
                || isChildTextAreChanged(TextType.Type.POSTED_BY_MESSAGE, note)) {
            // With one OVERLAY child holding "Beach", the note "Beach" makes every check false and
            // the edit is ignored, while "Sea" returns true at the first check.
            return true;
        }
        return false;
    }

    /**
     * Check whether the requested text type has changed.
     * @param textType to specify the type of text to check
     * @param note string which is to check whether changed
     * @return boolean value true if at least one type of text changed
     */
    private boolean isChildTextAreChanged(TextType.Type textType, String note) {
        // A missing interval counts as unchanged, so no result is sent.
        int index = mProjectEditor.indexOfMainTrackInterval(mIntervalId);
        if (index < 0) {
            return false;
        }
        VisualIntervalBase mainTrackInterval =
                mProjectEditor.getEditingProject().mainTrackIntervals().get(index);
        if (mainTrackInterval.childInterval().isEmpty()) {
            // There aren't child text already, check as changed.
            return true;
        }
        // Only TextInterval children are compared, and only the first child of the requested type;
        // a type with no such child returns false.
        for (VisualIntervalBase childInterval : mainTrackInterval.childInterval()) {
            if (childInterval instanceof TextInterval) {
                TextInterval it = (TextInterval) childInterval;
                TextType type = it.getTextRenderInfo().getTextType();
                if (type.getType() == textType) {
                    // note is the receiver of equals, so it must be non-null whenever a matching
                    // child exists; a null stored text with a non-null note counts as changed.
                    return !note.equals(it.getText());
                }
            }
        }
        return false;
    }

    private void handleSwapError(SwapErrorType errorType) {
        // The generic message is the default, and MUTE_VIDEO and BITMAP_CREATE_FAILED keep it.
        int titleText = R.string.movie_creator2_strings_dialog_text_error1_txt;
        switch (errorType) {
        case NOT_EXTERNAL_CONTENTS:
            titleText = R.string.movie_creator2_strings_dialog_text_error_online_contents_txt;
            break;
        case BROKEN_PHOTO_CONTENTS:
            titleText = R.string.movie_creator2_strings_dialog_text_error_invalid_wrong_size_txt;
            break;
        case LARGE_VIDEO:
            titleText = R.string.movie_creator2_strings_dialog_text_error_resolution_over_fullhd_txt;
            break;
        case SHORT_VIDEO:
            titleText = R.string.movie_creator2_strings_dialog_text_error13_txt;
            break;
        case MUTE_VIDEO:
            // Uses the generic error message.
            break;
        case UNSUPPORTED_MIME_TYPE:
            titleText = R.string.movie_creator2_strings_dialog_text_error_not_supported_file_txt;
            break;
        case BITMAP_CREATE_FAILED:
            // Uses the generic error message.
            break;
        default:
            return;
        }
        // The tag "swap_failure" identifies the dialog in the fragment manager.
        mDialogManager.showDialog(TimelineDialogFactory.swapFailure(this, titleText), "swap_failure");
    }

    private boolean checkFileExists(VisualIntervalBase interval) {
        // Only content intervals are checked, and any other interval type passes. A null or empty
        // contentUri fails before the database lookup is made.
        if (interval instanceof ContentInterval) {
            ContentInterval visualInterval = (ContentInterval) interval;
            return visualInterval.contentUri != null && !visualInterval.contentUri.equals("")
                    && DatabaseUtil.checkFileExists(getContentResolver(),
                            Uri.parse(visualInterval.contentUri));
            }
        return true;
    }

    /**
     * Get project's source.
     * @return project's source, or null if no project is being edited.
     */
    private String getProjectSource() {
        // Null until onResume has loaded an editor, and again after loading has failed.
        String source = null;
        if (mProjectEditor != null) {
            source = mProjectEditor.getEditingProject().source();
        }
        return source;
    }

    /**
     * Determines whether the title texts has changed.
     * @param title The title.
     * @param subTitle The sub-title.
     * @return True if the title texts is changed.
     */
    private boolean isChangedTitleText(String title, String subTitle) {
        String prevTitle = mProjectEditor.getEditingProject().title();
        String prevSubTitle = mProjectEditor.getEditingProject().subTitle();
        // Objects.equals accepts nulls, so a stored subtitle of null and a returned "" count as a
        // change, and the activity finishes with EXTRA_IS_TITLE_EDITED.
        return !Objects.equals(prevTitle, title) || !Objects.equals(prevSubTitle, subTitle);
    }

    /**
     * Determines whether the title design has changed.
     * @param decoType The decoration type.
     * @return True if the title design is changed.
     */
    private boolean isChangedTitleDesign(DecorationType decoType) {
        DecorationType prevDeco =
                ProjectHelper.getTextDecoration(mProjectEditor.getEditingProject());
        // Compared with Objects.equals, so null on only one side counts as a change, while null on
        // both sides does not.
        return !Objects.equals(prevDeco, decoType);
    }
}
