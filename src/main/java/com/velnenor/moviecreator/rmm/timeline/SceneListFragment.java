/*
 * Shows one project's scenes in a RecyclerView and drives the editing flows around that list. The
 * list is vertical when a secondary bar is present and horizontal otherwise. A single loader
 * (LOADER_ID) produces SceneListData, and onLoadFinished hands it to onDataSetChanged, which feeds
 * the adapter, raises undo, validation or tips dialogs and updates the duration label. Taps, long
 * presses caught by a GestureDetector, and menu items move mActionMode through setActionMode,
 * which always finishes the old mode before starting the new one. Edits go through an
 * AsyncProjectEditor that wraps the same ProjectEditorImpl the loader observes, so each edit
 * triggers a reload. Results from other activities are queued in mOnResumeTaskHolder and applied
 * in onResume, while in-fragment dialog results arrive in onDialogResult keyed by request tag.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.animation.Animator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Observable;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IntDef;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.audiopicker.AudioPickerActivity;
import com.velnenor.moviecreator.rmm.codec.util.CodecUtil;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.DecorationTextThemeSelector;
import com.velnenor.moviecreator.rmm.idd.IddManager;
import com.velnenor.moviecreator.rmm.idd.events.DeleteEvent;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.logdog.DogIntent;
import com.velnenor.moviecreator.rmm.project.IntervalValidator;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.ProjectEditor;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.renderer.DecorationType;
import com.velnenor.moviecreator.rmm.saver.SaveActivity;
import com.velnenor.moviecreator.rmm.timeline.TimelineUtils.MediaUnmountedBroadcastReceiver;
import com.velnenor.moviecreator.rmm.ui.DialogFactory;
import com.velnenor.moviecreator.rmm.ui.OverlayProgressDialogFragment;
import com.velnenor.moviecreator.rmm.util.ActionViewUtil;
import com.velnenor.moviecreator.rmm.util.DeleteProjectTask;
import com.velnenor.moviecreator.rmm.util.LayoutUtil;
import com.velnenor.moviecreator.rmm.util.MovieCreatorUtil;
import com.velnenor.moviecreator.rmm.util.PermissionChecker;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;
import com.velnenor.moviecreator.rmm.util.SystemUiVisibilitySetter;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.utility.app.LazyLoaderManager;
import com.velnenor.utility.app.MemoryCacheManager;
import com.velnenor.utility.app.dialog.DialogManager;
import com.velnenor.utility.app.dialog.OnDialogResultListener;
import com.velnenor.utility.graphics.Bitmaps;
import com.velnenor.utility.graphics.Resolution;
import com.velnenor.utility.util.LockProvider;
import com.velnenor.utility.util.TaskHolder;
import com.velnenor.utility.view.Animators;
import com.velnenor.utility.view.ClickTicker;
import com.velnenor.utility.view.Dimensions;
import com.velnenor.utility.widget.ItemClickHelper;
import com.velnenor.utility.widget.OffsetItemDecoration;
import com.velnenor.utility.widget.SortedMapAdapter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;
import java.util.Objects;

/**
 * Besides the fragment lifecycle, it serves three callback roles: loader callbacks for LOADER_ID
 * only, dialog results routed by DialogManager tag, and the content choice made in the insert
 * list. Setup is spread over lifecycle steps that depend on each other. onCreate builds the
 * adapter, onCreateContentView builds the list, onActivityCreated builds the editor and dialog
 * manager, and onResume starts the loader.
 */
public class SceneListFragment extends DualAppBarFragment implements OnDialogResultListener, LoaderManager.LoaderCallbacks,
        InsertListFragment.InsertListListener {
    /**
     * Saved in onSaveInstanceState and read back in onViewStateRestored, where setActionMode
     * restarts that mode once the views exist.
     */
    private static final String KEY_ACTION_MODE = "scene_list:action_mode";
    /**
     * ARG_PROJECT_ID and KEY_PROJECT_ID are the same string; onCreate reads the argument first and
     * then lets a saved value of the same key override it.
     */
    public static final String ARG_PROJECT_ID = "scene_list:project_id";
    public static final String ARG_ON_SLIDER = "scene_list:on_slider";
    /**
     * Request codes for startActivityForResult, dispatched in onActivityResult. Request codes and
     * loader ids are separate namespaces, so REQUEST_PICK_MUSIC sharing 101 with LOADER_ID does
     * not clash.
     */
    private static final int REQUEST_PICK_MUSIC = 101;
    private static final int REQUEST_EXPORT_HIGHLIGHT_MOVIE = 102;
    private static final int REQUEST_SHARE_HIGHLIGHT_MOVIE = 103;
    private static final int REQUEST_EDIT_SCENE = 104;
    private static final int REQUEST_REORDER_SCENE = 105;
    private static final String KEY_PROJECT_ID = "scene_list:project_id";
    private static final String KEY_EXPORTED_URI = "scene_list:exported_uri";
    private static final String FRAGMENT_EFFECT_LIST = "scene_list:effect_list";
    private static final String KEY_EFFECT_SAMPLE_POSITION = "scene_list:effect_sample_position";
    private static final String KEY_INSERT_TARGET_ID = "scene_list:insert_target_id";
    private static final String KEY_INSERT_IS_UPPER = "scene_list:insert_is_upper";
    private static final String KEY_REQUESTED_ORIENTATION = "scene_list:before_orientation";
    /**
     * Values of mActionMode. ACTION_MODE_NONE is the idle state, and setActionMode falls back to
     * it whenever starting another mode fails.
     */
    private static final int ACTION_MODE_NONE = 1;
    private static final int ACTION_MODE_EFFECT = 2;
    private static final int ACTION_MODE_SELECTABLE_INSERT_PLACE = 3;
    private static final int ACTION_MODE_SELECTABLE_INSERT_CONTENTS = 4;
    private static final int ACTION_MODE_INSERT_RESERVATION = 5;
    /**
     * Tags passed to DialogManager when a dialog is shown; the same tag comes back as requestTag
     * in onDialogResult.
     */
    private static final String REQUEST_CHOICE_MOVIE_ORIENTATION = "CHOICE_MOVIE_ORIENTATION";
    private static final String REQUEST_CONFIRM_PROJECT_VALIDATION = "CONFIRM_PROJECT_VALIDATION";
    private static final String REQUEST_CONFIRM_INSERT_TIPS = "CONFIRM_INSERT_TIPS";
    /**
     * No-op listener that keeps mListener non-null, so every callback site can call it without a
     * null check, both before setListener and after setListener(null).
     */
    private static final Listener sNullListener = new Listener() {
        public void onClickNavigationIcon() {
        }

        public void onLoadStarted() {
        }

        public void onLoadFinished() {
        }

        public void onError() {
        }

        public void onFinish() {
        }

        public void onStartActionMode() {
        }

        public void onFinishActionMode() {
        }

        public void onValidationCanceled() {
        }

        public void onInsertTipsDenied() {
        }
    };
    private static final String REQUEST_CONFIRM_UNDO_CONTENT_DELETION = "CONFIRM_UNDO_CONTENT_DELETION";
    private static final String REQUEST_CONFIRM_OPEN_EXPORTED_HIGHLIGHT_MOVIE = "CONFIRM_OPEN_EXPORTED_HIGHLIGHT_MOVIE";
    private static final String REQUEST_CONFIRM_PROJECT_DELETION = "CONFIRM_PROJECT_DELETION";
    private static final String FRAGMENT_INSERT_LIST = "scene_list:insert_list";
    /**
     * Message "what" handled by ProgressHandler; arg1 carries the percentage computed in
     * onProgress.
     */
    private static final int HANDLER_MSG_SET_PROGRESS = 1;
    private static final int LOADER_ID = 101;
    /**
     * Taken from the arguments or saved state. It is set to -1 once the project is deleted, and
     * onResume only starts the loader while it is above -1.
     */
    private long mProjectId;
    /**
     * Content URI of the last exported movie, kept across recreation so the "open exported movie"
     * dialog result can still build a view intent.
     */
    private String mExportedUri;
    /**
     * The same ProjectEditorImpl is handed to the loader through setObservable, so edits made
     * through mTimelineProjectEditor make the loader reload.
     */
    private Observable<ContentObserver> mObservableEditor;
    private TimelineProjectEditor mTimelineProjectEditor;
    /**
     * A container view, not a Fragment: its id is where getEffectListFragment adds the
     * EffectListFragment, and its visibility and slide animations show or hide the effect picker.
     */
    private View mEffectListFragment;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;
    private OffsetItemDecoration mItemDecoration;
    private SceneListAdapter mAdapter;
    private int mActionMode;
    /**
     * Item position used to preview effects; -1 means unset, in which case startEffectListFragment
     * picks a visible item and stores it here.
     */
    private int mEffectListSamplePosition = -1;
    /**
     * Id of the item that insertion is anchored to. It holds either a scene's interval id or a
     * ListItem unique id, and is looked up with findViewHolderForItemId, so it must match the
     * adapter's stable item ids.
     */
    private long mInsertTargetId;
    /**
     * True when the insertion goes before (above or to the start of) the target item, false when
     * it goes after it.
     */
    private boolean mInsertIsUpper;
    /**
     * True when the long press landed in an edge zone of a tile or in the gap between tiles; the
     * value is passed on to the insert list and to insertContents or insertNote.
     */
    private boolean mInsertIsDirect;
    /**
     * Runnables queued by onActivityResult and run in onResume, once the storage permission check
     * has passed.
     */
    private TaskHolder mOnResumeTaskHolder;
    /**
     * Runnables queued until the next completed load, for example scrolling to the top after a
     * reorder; runOnLoadCompleted runs them under the project read lock.
     */
    private TaskHolder mOnLoadTaskHolder;
    private Listener mListener;
    private LazyLoaderManager mLazyLoaderManager;
    private MemoryCacheManager mCacheManager;
    /**
     * Set to false on ACTION_DOWN and to true by a long press or any scroll. The touch listener
     * leaves insert-contents mode on ACTION_UP only while it is still false.
     */
    private boolean mIsConsumedEvent;
    /**
     * Orientation value the user last requested, or -1 if none. While it is set, startSceneEditor
     * ignores taps on scenes whose orientation value differs from it.
     */
    private int mRequestedOrientation;
    private ProgressDialog mProgressDialog;
    /**
     * Non-null only while a validation run is in progress. It blocks a second run, and it blocks
     * the invalid-project dialog from showing again.
     */
    private IntervalValidator mIntervalValidator;
    private ProgressHandler mProgressHandler;
    private LockProvider mLockProvider;
    private DialogManager mDialogManager;
    /**
     * Latest loader result, or null before the first load and after a reset. Most actions need
     * isValid() to be true before they run.
     */
    private SceneListData mDataSet;
    private MediaUnmountedBroadcastReceiver mMediaUnmountedBroadcastReceiver;
    private GestureDetector.SimpleOnGestureListener mGestureListener;
    private DialogInterface.OnClickListener mCancelListener;
    private DialogInterface.OnKeyListener mProgressKeyListener;
    /**
     * Final because it is assigned exactly once in the constructor and passed to every
     * IntervalValidator this fragment starts.
     */
    private final IntervalValidator.OnRemoveProgressListener mIntervalValidatorListener;

    /**
     * Listeners are built here so every later lifecycle step can rely on them being non-null.
     * mRequestedOrientation starts at -1, meaning no pending orientation request.
     */
    public SceneListFragment() {
        mRequestedOrientation = -1;
        mListener = sNullListener;
        // Also called directly from handleActivityResult when another activity reports an
        // unmounted medium. It tells the host as if the navigation icon had been tapped, and sets
        // the mode field to none directly rather than through setActionMode.
        mMediaUnmountedBroadcastReceiver = new MediaUnmountedBroadcastReceiver() {
            @Override
            public void onMediaUnmounted() {
                mListener.onClickNavigationIcon();
                mActionMode = ACTION_MODE_NONE;
            }
        };
        // Works out the insertion target and whether the insertion is "direct" from where a long
        // press lands. A press on a tile's start or end edge zone, or in the gap between two
        // tiles, counts as direct.
        mGestureListener = new GestureDetector.SimpleOnGestureListener() {

            @Override
            public void onLongPress(MotionEvent e) {
                float x;
                float y;
                float rawX;
                float rawY;
                boolean isInsertPositionBidi;
                FrameLayout tile1;
                View view;

                Dog.d("  UI")
                        .msg("Current action mode is %d", mActionMode)
                        .pet();

                // The guards mirror the tap handler. The press is ignored when detached, when
                // ClickTicker reports a too-quick repeat, before the insert-tips dialog has been
                // confirmed, when not resumed, or while the effect picker is open.
                if (getActivity() == null) {
                    return;
                }
                if (ClickTicker.tick()) {
                    return;
                }
                if (!PreferenceDataUtil
                        .isInsertTipsShown(getApplicationContext())) {
                    return;
                }
                if (!isResumed()) {
                    return;
                }
                if (mActionMode == ACTION_MODE_EFFECT) {
                    return;
                }
                x = e.getX();
                y = e.getY();
                rawX = e.getRawX();
                rawY = e.getRawY();
                // findChildViewUnder works in RecyclerView-local coordinates, while
                // LayoutUtil.isTargetViewUnder is given raw screen coordinates, which is why both
                // pairs are kept.
                view = mRecyclerView.findChildViewUnder(x, y);
                if (view != null) {
                    RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(view);
                    FrameLayout tile = null;
                    if (holder instanceof SceneListAdapter.DataViewHolder) {
                        tile = ((SceneListAdapter.DataViewHolder) holder).frame;
                    } else if (holder instanceof SceneListAdapter.SectionTitleViewHolder) {
                        tile = ((SceneListAdapter.SectionTitleViewHolder) holder).frame;
                    } else {
                        return;
                    }
                    // The press must fall on the tile's frame and not only on the holder's item
                    // view; otherwise it is ignored.
                    if (!LayoutUtil.isTargetViewUnder(tile, rawX, rawY)) {
                        return;
                    }
                    // Edge zone size is half of insert_button_size, and in the vertical layout
                    // section titles halve it again. For example, a 96 px dimension gives 48 px
                    // zones on data tiles and 24 px on section titles.
                    int insertButtonSize = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.insert_button_size) / 2;
                    boolean isInsertSelectable;
                    if (hasSecondaryBar()) {
                        if (holder instanceof SceneListAdapter.SectionTitleViewHolder) {
                            insertButtonSize /= 2;
                        }
                        // In the vertical layout the top zone marks an upper insertion and the
                        // bottom zone a lower one. For example, with top 100 and a 48 px zone, a y
                        // between 100 and 148 counts as upper.
                        isInsertSelectable = (view.getTop() <= y && y <= view.getTop() + insertButtonSize);
                        isInsertPositionBidi = (view.getBottom() - insertButtonSize <= y && y <= view.getBottom());
                    } else {
                        // The horizontal layout mirrors the zones in RTL, so the start edge, which
                        // means "upper", is the right side of the tile.
                        if (LayoutUtil.isRtlLayout(getApplicationContext())) {
                            isInsertSelectable = (view.getRight() - insertButtonSize <= x && x <= view.getRight());
                            isInsertPositionBidi = (view.getLeft() <= x && x <= view.getLeft() + insertButtonSize);
                        } else {
                            isInsertSelectable = (view.getLeft() <= x && x <= view.getLeft() + insertButtonSize);
                            isInsertPositionBidi = (view.getRight() - insertButtonSize <= x && x <= view.getRight());
                        }
                    }
                    // Setup for insert direct.
                    mInsertIsUpper = isInsertSelectable;
                    // isDirect is true when the press fell in either zone. A press in the middle
                    // of the tile opens the place-selection mode instead.
                    performLongClick(holder, isInsertSelectable || isInsertPositionBidi);
                } else {
                    // The press hit no child, so it is treated as landing in the decoration gap.
                    // The point is moved back by one item offset to find the tile before the gap.
                    // For example, in an LTR horizontal list with an offset of 8, x 308 is looked
                    // up at 300.
                    int headerOffset = mItemDecoration.getItemOffset();
                    if (!hasSecondaryBar()) {
                        if (!LayoutUtil.isRtlLayout(getActivity())) {
                            x -= headerOffset;
                        } else {
                            x += headerOffset;
                        }
                    }
                    float findX = x;
                    // In the vertical layout the gap lies above the next tile, so y is shifted
                    // instead of x.
                    float findY = (hasSecondaryBar()) ? y - headerOffset : y;
                    view = mRecyclerView.findChildViewUnder(findX, findY);
                    if (view == null) {
                        return;
                    }
                    RecyclerView.ViewHolder holder = mRecyclerView.getChildViewHolder(view);
                    if (holder instanceof SceneListAdapter.DataViewHolder) {
                        tile1 = ((SceneListAdapter.DataViewHolder) holder).frame;
                    } else if (holder instanceof SceneListAdapter.SectionTitleViewHolder) {
                        tile1 = ((SceneListAdapter.SectionTitleViewHolder) holder).frame;
                    } else {
                        return;
                    }
                    int position = mRecyclerView.getChildAdapterPosition(view);
                    // The gap counts only when a data or section tile follows it, so a press after
                    // the last tile does nothing.
                    RecyclerView.ViewHolder targetHolder = mRecyclerView.findViewHolderForAdapterPosition(position + 1);
                    if (targetHolder instanceof SceneListAdapter.DataViewHolder
                            || targetHolder instanceof SceneListAdapter.SectionTitleViewHolder) {
                        if (!hasSecondaryBar()) {
                            if (!LayoutUtil.isRtlLayout(getActivity())) {
                                // The raw coordinates get the same shift, so isTargetViewUnder
                                // tests the same point in screen space.
                                rawX -= headerOffset;
                            } else {
                                rawX += headerOffset;
                            }
                        }
                        float findRawX = rawX;
                        float findRawY = (hasSecondaryBar()) ? rawY - headerOffset : rawY;
                        if (!LayoutUtil.isTargetViewUnder(tile1, findRawX, findRawY)) {
                            return;
                        }
                        // Setup for insert direct.
                        mInsertIsUpper = false;
                        // Fires the tile's own long-click feedback, then treats the press as a
                        // direct insertion after this item (upper is false).
                        tile1.performLongClick();
                        performLongClick(holder, true);
                    }
                }
            }

            // Records the direct flag, then either enters a selection mode from idle or retargets
            // it when a selection mode is already active. Every path marks the gesture as
            // consumed.
            private void performLongClick(RecyclerView.ViewHolder holder, boolean isDirect) {
                mInsertIsDirect = isDirect;
                int position = holder.getAdapterPosition();
                // NO_POSITION occurs when the holder was removed or a layout is pending, so there
                // is no item to anchor to.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // From idle, the anchor is the scene's interval id. A direct press goes straight
                // to content selection; any other press first offers the two insert places.
                if (mActionMode == ACTION_MODE_NONE) {
                    if (mDataSet != null && mDataSet.isValid()) {
                        SceneListItem item = (SceneListItem) mAdapter.get(position);
                        mInsertTargetId = item.getIntervalId();
                        if (isDirect) {
                            setActionMode(ACTION_MODE_SELECTABLE_INSERT_CONTENTS);
                        } else {
                            setActionMode(ACTION_MODE_SELECTABLE_INSERT_PLACE);
                        }
                    }
                } else if (mActionMode == ACTION_MODE_SELECTABLE_INSERT_PLACE || mActionMode == ACTION_MODE_SELECTABLE_INSERT_CONTENTS) {
                    ListItem item = mAdapter.get(position);
                    // Insert target could be changed only for item types 0 and 4.
                    if (item.getItemType() == 0
                            || item.getItemType() == 4) {
                        // For these item types the unique id is what findViewHolderForItemId later
                        // resolves, so it replaces the anchor.
                        long oldTargetId = mInsertTargetId;
                        mInsertTargetId = item.getUniqueId();
                        if (isDirect) {
                            // setActionMode ignores a switch to the mode that is already active,
                            // so the mode is dropped to none and started again to rebuild the
                            // insert slot. This is skipped when the new anchor and side give the
                            // slot the adapter already holds.
                            if (!isSelectSamePosition()) {
                                setActionMode(ACTION_MODE_NONE);
                                setActionMode(ACTION_MODE_SELECTABLE_INSERT_CONTENTS);
                            }
                        } else {
                            // The place mode always closes and reopens only for a different item,
                            // so long-pressing the current target toggles the mode off.
                            setActionMode(ACTION_MODE_NONE);
                            if (oldTargetId != mInsertTargetId) {
                                setActionMode(ACTION_MODE_SELECTABLE_INSERT_PLACE);
                            }
                        }
                    }
                }
                // Stops the ACTION_UP of this same gesture from closing a mode that was just
                // opened.
                mIsConsumedEvent = true;
            }
        };
        // Negative button of the validation progress dialog; it cancels the run, which also
        // dismisses the dialog and shows a toast.
        mCancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Dog.d("  UI").pet();
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    cancelValidation();
                }
            }
        };
        // Consumes only the key-up of BACK and cancels the validation; every other key falls
        // through to the dialog's default handling.
        mProgressKeyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Dog.d("  UI")
                        .arg("keyCode", keyCode)
                        .arg("event", event)
                        .pet();

                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    cancelValidation();
                    return true;
                }

                return false;
            }
        };
        // Callbacks of a single validation run. Every terminal callback except onCanceled clears
        // mIntervalValidator so a later run can start.
        mIntervalValidatorListener = new IntervalValidator.OnRemoveProgressListener() {
            @Override
            public void onStarted() {
                // The handler is bound to this dialog, so progress messages always update the
                // dialog of the current run.
                Dog.d("  UI").pet();
                mProgressDialog = DialogFactory.createProgressDialog(getActivity(), mCancelListener,
                        mProgressKeyListener);
                mProgressHandler = new ProgressHandler(mProgressDialog);
            }

            @Override
            public void onCompleted(boolean updated, boolean removed) {
                Dog.d("  UI").arg("updated", updated).arg("completed", removed).pet();
                // Restarting the loader, rather than reusing the current one, reloads the repaired
                // project before the tips dialog may appear and the progress dialog is dismissed.
                mIntervalValidator = null;
                LoaderManager.getInstance(SceneListFragment.this).restartLoader(LOADER_ID,
                        SceneListDataLoader.args(mProjectId),
                        SceneListFragment.this);
                showInstructionDialogIfNecessary();
                dismissUpdateProgressDialog();
            }

            @Override
            public void onDeleted() {
                Dog.d("  UI").pet();
                mIntervalValidator = null;
                // The project no longer exists. Setting the id to -1 keeps onResume from starting
                // a loader for it again, and the loader is destroyed before the host is told of
                // the error.
                mProjectId = -1L;
                if (getActivity() == null) {
                    return;
                }
                LoaderManager.getInstance(SceneListFragment.this).destroyLoader(LOADER_ID);
                dismissUpdateProgressDialog();
                mListener.onError();
            }

            @Override
            public void onCanceled() {
                // Only forwards to the host; cancelValidation has already cleared the validator
                // and dismissed the dialog.
                Dog.d("  UI").pet();
                mListener.onValidationCanceled();
            }

            @Override
            public void onProgress(int completedNum, int denominator) {
                Dog.d("  UI")
                        .arg("completedNum", completedNum)
                        .arg("totalNum", denominator)
                        .pet();

                // Max progress bar value.
                final int PROGRESS_BAR_NUM = 100;

                // Integer percentage on a 0–100 scale; for example, 3 of 8 gives 300 / 8 = 37. It
                // reaches the dialog through the handler, on the thread that created it in
                // onStarted.
                int progress = completedNum * PROGRESS_BAR_NUM / denominator;
                if (mProgressHandler != null) {
                    mProgressHandler.obtainMessage(HANDLER_MSG_SET_PROGRESS, progress, 0).sendToTarget();
                }
            }
        };
    }

    /**
     * Creates a fragment.
     *
     * @param projectId A project id
     * @param onSlider  True when displaying on SlidingLayout
     * @return The fragment
     */
    public static SceneListFragment create(long projectId, boolean onSlider) {
        // Arguments are used instead of constructor parameters because the framework recreates
        // fragments through the no-argument constructor and restores only the arguments bundle.
        Bundle argument = new Bundle();
        argument.putLong(ARG_PROJECT_ID, projectId);
        argument.putBoolean(ARG_ON_SLIDER, onSlider);
        SceneListFragment fragment = new SceneListFragment();
        fragment.setArguments(argument);
        return fragment;
    }

    /**
     * Reports whether the view-type-3 slot already in the adapter sits exactly where the current
     * anchor and side would place it. For example, with the anchor at 5 and upper set, the slot
     * must be at 4. It checks only the first type-3 item and returns false when the anchor is not
     * laid out or the mode differs.
     */
    private boolean isSelectSamePosition() {
        RecyclerView.ViewHolder targetViewHolder = mRecyclerView.findViewHolderForItemId(mInsertTargetId);
        if (targetViewHolder == null) {
            return false;
        }
        int position = targetViewHolder.getAdapterPosition();
        if (mActionMode == ACTION_MODE_SELECTABLE_INSERT_CONTENTS) {
            for (int i = 0; i < mAdapter.getItemCount(); i++) {
                if (mAdapter.getItemViewType(i) == 3) {
                    int insertPosition = (mInsertIsUpper) ? position - 1 : position + 1;
                    return (insertPosition == i);
                }
            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Dog.d("  UI").pet();

        Bundle args = getArguments();
        if (args.getBoolean(ARG_ON_SLIDER)) {
            setNavigationIcon(R.drawable.movie_creator_close_story_icn);
        } else {
            setNavigationIcon(R.drawable.ic_arrow_back_grey_700_24dp_bidi);
        }
        setTitle(R.string.movie_creator2_strings_movie_cover_page_close_story_txt);
        mProjectId = args.getLong(ARG_PROJECT_ID);
        mActionMode = ACTION_MODE_NONE;

        mOnResumeTaskHolder = new TaskHolder();
        mOnLoadTaskHolder = new TaskHolder();
        LockProvider lockProvider = MovieCreatorUtil.getLockProviderForImageLoader();
        // newYieldingLoaderManager is given 8 on tablets and 6 otherwise, with the shared
        // image-loader lock provider.
        if (SystemUtil.isTablet(getActivity())) {
            mLazyLoaderManager = LazyLoaderManager.Factory.newYieldingLoaderManager(8, lockProvider);
        } else {
            mLazyLoaderManager = LazyLoaderManager.Factory.newYieldingLoaderManager(6, lockProvider);
        }
        mCacheManager = MemoryCacheManager.getInstance(getActivity());
        mAdapter = new SceneListAdapter(getActivity(), mLazyLoaderManager, mCacheManager);

        if (savedInstanceState != null) {
            mProjectId = savedInstanceState.getLong(KEY_PROJECT_ID, mProjectId);
            mExportedUri = savedInstanceState.getString(KEY_EXPORTED_URI, mExportedUri);
            mAdapter.onRestoreInstanceState(savedInstanceState);
            mInsertTargetId = savedInstanceState.getLong(KEY_INSERT_TARGET_ID, mInsertTargetId);
            mInsertIsUpper = savedInstanceState.getBoolean(KEY_INSERT_IS_UPPER, mInsertIsUpper);
            mEffectListSamplePosition = savedInstanceState.getInt(KEY_EFFECT_SAMPLE_POSITION, mEffectListSamplePosition);
            // Defaults to -1 rather than the current field value, so a bundle without the key
            // means no pending orientation request.
            mRequestedOrientation = savedInstanceState.getInt(KEY_REQUESTED_ORIENTATION, -1);
        }
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dog.d("  UI").pet();

        // Must run before the Dimensions.dp calls below, which convert dp to pixels.
        Dimensions.initialize(getActivity());
        View layout = inflater.inflate(R.layout.fragment_scene_list, container, false);
        mEffectListFragment = layout.findViewById(R.id.fragment_effect_list);

        mRecyclerView = (RecyclerView) layout.findViewById(android.R.id.list);

        // Margin of bottom have the same height as navigation bar on RecyclerView will be easy to understand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mRecyclerView.setPadding(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.navigation_bar_margin_bottom));
        }

        mLayoutManager = new LinearLayoutManager(getActivity());
        mItemDecoration = new OffsetItemDecoration(getActivity());

        // Vertical with a header offset when a secondary bar exists, horizontal otherwise; the
        // long-press geometry and every scroll helper branch on the same choice.
        if (hasSecondaryBar()) {
            mLayoutManager.setOrientation(RecyclerView.VERTICAL);
            mItemDecoration.setOrientation(RecyclerView.VERTICAL);
            mItemDecoration.setHeaderOffset(getResources().getDimensionPixelSize(
                    R.dimen.sliding_vertical_layout_header_height));
            mItemDecoration.setItemOffset(0, Dimensions.dp(4.0f));
            mRecyclerView.setVerticalScrollBarEnabled(true);
        } else {
            mLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
            mItemDecoration.setOrientation(RecyclerView.HORIZONTAL);
            mItemDecoration.setItemOffset(Dimensions.dp(4.0f),
                    getResources().getDimensionPixelSize(R.dimen.scene_list_vertical_side_margin));
            mRecyclerView.setHorizontalScrollBarEnabled(true);
        }
        // Durations are in milliseconds and apply to the adapter's add, change, move and remove
        // animations.
        DefaultItemAnimator animator = new SceneListItemAnimator();
        animator.setAddDuration(100);
        animator.setChangeDuration(90);
        animator.setMoveDuration(90);
        animator.setRemoveDuration(100);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.addItemDecoration(mItemDecoration);
        mRecyclerView.setItemAnimator(animator);
        mRecyclerView.setHasFixedSize(true);
        // In the vertical layout the insert list fragment's view is hosted inside the view-type-3
        // tile. Recycling can attach that tile to new holders, so the view is moved into whichever
        // tile is currently attached. The horizontal layout hosts it in insert_container instead,
        // through prepareInsertFragment.
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                handleInsertFragmentView(mRecyclerView.getChildViewHolder(view), true);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                handleInsertFragmentView(mRecyclerView.getChildViewHolder(view), false);
            }

            private void handleInsertFragmentView(RecyclerView.ViewHolder holder, boolean attached) {
                if (holder.getItemViewType() != 3) {
                    return;
                }
                if (!hasSecondaryBar()) {
                    return;
                }

                FrameLayout tile = (FrameLayout) holder.itemView;
                tile.removeAllViewsInLayout();
                if (attached) {
                    View view = null;
                    InsertListFragment fragment = getInsertFragment();
                    if (fragment != null) {
                        view = fragment.getView();
                    }
                    // A view can have only one parent, so it is detached from the old parent
                    // before addView. removeAllViewsInLayout clears the old parent's other
                    // children too.
                    if (view != null && view.getParent() != null) {
                        ViewGroup parent = (ViewGroup) view.getParent();
                        parent.removeAllViewsInLayout();
                    }

                    tile.addView(view);
                }
            }
        });

        // Setup MovieCreator's item click as default.
        new ItemClickHelper(new ItemClickHelper.SimpleOnItemClickListener() {
            @Override
            public boolean onItemClick(RecyclerView parent, RecyclerView.ViewHolder holder,
                                       View item) {
                Dog.d("  UI")
                        .msg("Current action mode is %d", mActionMode)
                        .pet();

                if (getActivity() == null) {
                    return false;
                }
                if (ClickTicker.tick()) {
                    return false;
                }
                // Taps do nothing until the insert-tips dialog has been confirmed once, the same
                // gate used for long presses and menu items.
                if (!PreferenceDataUtil.isInsertTipsShown(getApplicationContext())) {
                    return false;
                }
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return false;
                }
                if (mActionMode == ACTION_MODE_NONE) {
                    if (mDataSet != null && mDataSet.isValid()) {
                        SceneListItem info = (SceneListItem) mAdapter.get(position);
                        startSceneEditor(REQUEST_EDIT_SCENE, info);
                    }
                } else if (mActionMode == ACTION_MODE_EFFECT) {
                    mEffectListSamplePosition = position;
                    getEffectListFragment().setSamplePosition(position, false);
                } else if (mActionMode == ACTION_MODE_SELECTABLE_INSERT_PLACE) {
                    ListItem listItem = mAdapter.get(position);
                    if (listItem.getItemType() == 2) {
                        if (mDataSet != null && mDataSet.isValid()) {
                            SceneListInsertItem insertItem = (SceneListInsertItem) listItem;
                            mInsertIsUpper = insertItem.isUpper();
                            mInsertIsDirect = false;
                            setActionMode(ACTION_MODE_SELECTABLE_INSERT_CONTENTS);
                        }
                    } else {
                        setActionMode(ACTION_MODE_NONE);
                        return true;
                    }
                } else if (mActionMode == ACTION_MODE_SELECTABLE_INSERT_CONTENTS) {
                    setActionMode(ACTION_MODE_NONE);
                }
                return true;
            }

            // Returns true so the helper treats long clicks as handled; the actual long-press
            // logic runs in mGestureListener.
            @Override
            public boolean onItemLongClick(RecyclerView parent, RecyclerView.ViewHolder holder,
                                           View view) {
                Dog.d("  UI")
                        .msg("Current action mode is %d", mActionMode)
                        .pet();

                return true;
            }
        }).attachToRecyclerView(mRecyclerView);

        // For long click a insert item.
        final GestureDetector detector = new GestureDetector(getApplicationContext(), mGestureListener);
        detector.setIsLongpressEnabled(true);
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without a secondary bar in ACTION_MODE_SELECTABLE_INSERT_CONTENTS, a tap that was
                // not consumed leaves the mode; the event is never consumed so the list stays scrollable.
                if (!hasSecondaryBar() && mActionMode == ACTION_MODE_SELECTABLE_INSERT_CONTENTS) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            if (!mIsConsumedEvent) {
                                setActionMode(ACTION_MODE_NONE);
                            }
                            return false;

                        case MotionEvent.ACTION_DOWN:
                            mIsConsumedEvent = false;
                            return false;
                        default:
                    }
                }
                return false;
            }
        });
        // Scrolling moves the secondary bar with the list and counts as consuming the gesture, so
        // lifting a finger after a scroll does not close the insert mode.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                setSecondaryBarTranslationYOffset(dy);
                mIsConsumedEvent = true;
            }
        });
        mRecyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                detector.onTouchEvent(e);
                return false;
            }
        });
        // Header and footer offsets depend on item positions, so insertions and removals re-add
        // the decoration and reset the bar. A single item inserted at position 0 is scrolled into
        // view.
        mAdapter.addListener(new SortedMapAdapter.Listener() {
            @Override
            public void onRemoved(int adapterPosition, int itemCount) {
                refreshItemDecoration();
                setSecondaryBarTranslationY(0);
            }

            @Override
            public void onInserted(int adapterPosition, int itemCount) {
                refreshItemDecoration();
                if (adapterPosition == 0) {
                    setSecondaryBarTranslationY(0);
                    if (itemCount == 1) {
                        mRecyclerView.smoothScrollToPosition(adapterPosition);
                    }
                }
            }

            @Override
            public void onChanged(int adapterPosition, int itemCount) {
                // Do nothing
            }

            @Override
            public void onMoved(int adapterPosition, int itemCount) {
                // Do nothing
            }
        });
        return layout;
    }

    /**
     * A loader that survived a configuration change still holds its observable editor. Reusing it
     * keeps one editor shared by the loader and the async wrapper; otherwise a new editor is made
     * for mProjectId. All project writes pass through AsyncProjectEditor under the "projects_lock"
     * provider.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Dog.d("  UI").pet();

        mLockProvider = LockProvider.get("projects_lock");

        ProjectEditorImpl currentProjectEditor = null;
        SceneListDataLoader dataLoader = getSceneListDataLoader();
        if (dataLoader != null) {
            currentProjectEditor = (ProjectEditorImpl) dataLoader.getObservable();
        }
        if (currentProjectEditor == null) {
            currentProjectEditor = new ProjectEditorImpl(getApplicationContext(), mProjectId);
        }
        mObservableEditor = currentProjectEditor;
        mTimelineProjectEditor = new AsyncProjectEditor(currentProjectEditor,
                new AsyncProjectEditor.Listener() {
                    // Any failed edit first drops the current mode, then maps the error code to a
                    // toast message: -2, -3 or -4, -5, or a generic failure for any other code.
                    @Override
                    public void onError(int error) {
                        setActionMode(ACTION_MODE_NONE);
                        Activity activity = getActivity();
                        if (activity != null) {
                            String message;
                            switch (error) {
                                case -2:
                                    message = activity.getString(R.string.mc_error_toast_no_network_connection);
                                    break;
                                case -3:
                                case -4:
                                    message = activity.getString(R.string.movie_creator2_strings_dialog_body_token_expired_txt)
                                            + "\n" + activity.getString(R.string.movie_creator2_strings_dialog_body_fb_login_error_try_again_txt);
                                    break;
                                case -5:
                                    message = activity.getString(R.string.mc_error_toast_not_enough_strage);
                                    break;
                                default:
                                    message = activity.getString(R.string.movie_creator2_strings_dialog_add_failed_txt);
                                    break;
                            }

                            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        }
                    }
                }, mLockProvider);

        // Points a surviving loader at the editor chosen above, so both sides observe the same
        // instance.
        if (dataLoader != null) {
            dataLoader.setObservable(mObservableEditor);
        }

        // While the effect picker is open, each selection previews through the loader without
        // saving. Choosing the effect the project already has passes null, which clears the
        // preview.
        getEffectListFragment().setOnSelectionChangeListener(
                new EffectListFragment.OnSelectionChangeListener() {
                    @Override
                    public void onChangeEffectSelection(EffectListData theme) {
                        if (mActionMode != ACTION_MODE_EFFECT) {
                            return;
                        }

                        SceneListDataLoader dataLoader = getSceneListDataLoader();
                        if (dataLoader == null) {
                            return;
                        }
                        if (mDataSet == null || !theme.getName().equals(mDataSet.getEffectName())) {
                            dataLoader.modEffect(theme.getType());
                        } else {
                            dataLoader.modEffect(null);
                        }
                    }
                });

        mDialogManager = DialogManager.from(getChildFragmentManager());
        mDialogManager.setOnDialogResultListener(this);

        // The adapter is attached only after the editor and dialog manager exist, because data and
        // callbacks can arrive as soon as it is set.
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        Dog.d("  UI").pet();

        if (savedInstanceState != null) {
            setActionMode(savedInstanceState.getInt(KEY_ACTION_MODE, mActionMode));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Dog.d("  UI").pet();

        mMediaUnmountedBroadcastReceiver.register(getActivity());

        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                || mActionMode == ACTION_MODE_EFFECT) {
            SystemUiVisibilitySetter.setNavigationStatusLayoutToLight(getActivity());
        } else {
            SystemUiVisibilitySetter.setNavigationLayoutToTranslucent(getActivity());
        }

        if (!isReadExternalStoragePermissionGranted()) {
            return;
        }

        mLazyLoaderManager.resume();
        // Queued activity results run before initLoader, which reuses an existing loader and
        // delivers its last data.
        mOnResumeTaskHolder.executeAll();

        if (mProjectId > -1) {
            mListener.onLoadStarted();
            LoaderManager.getInstance(this).initLoader(LOADER_ID, SceneListDataLoader.args(mProjectId), this);
        }
    }

    @Override
    public void onPause() {
        Dog.d("  UI").pet();

        mMediaUnmountedBroadcastReceiver.unregister();

        if (mActionMode == ACTION_MODE_INSERT_RESERVATION) {
            setActionMode(ACTION_MODE_NONE);
        }

        // Cancel validation here to avoid receiving an event when the
        // activity is in the background.
        cancelValidation();

        mLazyLoaderManager.pause();

        // Activity pauses when host activity gets invisible due to changing configurations.
        boolean isHostActivityInvisible = getActivity().isChangingConfigurations();
        if (!isHostActivityInvisible) {
            mDialogManager.dismissDialog(REQUEST_CONFIRM_UNDO_CONTENT_DELETION);
        }
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Dog.d("  UI").pet();

        outState.putLong(KEY_PROJECT_ID, mProjectId);
        outState.putString(KEY_EXPORTED_URI, mExportedUri);
        outState.putInt(KEY_ACTION_MODE, mActionMode);
        outState.putLong(KEY_INSERT_TARGET_ID, mInsertTargetId);
        outState.putBoolean(KEY_INSERT_IS_UPPER, mInsertIsUpper);
        outState.putInt(KEY_EFFECT_SAMPLE_POSITION, mEffectListSamplePosition);
        outState.putInt(KEY_REQUESTED_ORIENTATION, mRequestedOrientation);
        mAdapter.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        Dog.d("  UI").pet();

        mLazyLoaderManager.shutdown();
        boolean isHostActivityInvisible = getActivity().isChangingConfigurations();
        if (!isHostActivityInvisible) {
            mCacheManager.clear();
            if (mDataSet != null && mDataSet.isValid()) {
                new CleanupPrivateDirTask(getApplicationContext()).execute();
            }
        }
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        Dog.d("  UI").pet();

        inflater.inflate(R.menu.fragment_scene_list, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        Dog.d("  UI").pet();
        boolean enabled = mDataSet != null && mDataSet.isValid();
        menu.findItem(R.id.action_change_effect).setEnabled(enabled);
        menu.findItem(R.id.action_change_music).setEnabled(enabled);
        menu.findItem(R.id.action_change_orientation).setEnabled(enabled);
        menu.findItem(R.id.action_reorder).setEnabled(enabled);
        menu.findItem(R.id.action_share).setEnabled(enabled);
        menu.findItem(R.id.action_save).setEnabled(enabled);
        menu.findItem(R.id.action_delete).setEnabled(enabled);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        Dog.d("  UI")
                .arg("item", menuItem)
                .pet();

        if (getActivity() == null) {
            return false;
        }
        if (ClickTicker.tick()) {
            return false;
        }
        if (!PreferenceDataUtil.isInsertTipsShown(getApplicationContext())) {
            return false;
        }
        switch (menuItem.getItemId()) {
            case R.id.action_change_effect:
                if (mDataSet == null || !mDataSet.isValid()) {
                    return true;
                }
                setActionMode(ACTION_MODE_EFFECT);
                return true;
            case R.id.action_reorder:
                if (mDataSet == null || !mDataSet.isValid()) {
                    return true;
                }
                setActionMode(ACTION_MODE_NONE);
                Intent intent = new Intent(getActivity(), SceneOrderActivity.class);
                intent.putExtra("com.velnenor.moviecreator.rmm.extra.PROJECT_ID", mProjectId);
                startActivityForResult(intent, REQUEST_REORDER_SCENE);
                return true;
            case R.id.action_change_music:
                if (mDataSet == null || !mDataSet.isValid()) {
                    return true;
                }
                setActionMode(ACTION_MODE_NONE);
                startAudioPickerActivity(REQUEST_PICK_MUSIC);
                return true;
            case R.id.action_change_orientation:
                if (mDataSet == null || !mDataSet.isValid()) {
                    return true;
                }
                // The orientation dialog is shown before the mode is dropped; its answer comes
                // back through onDialogResult with REQUEST_CHOICE_MOVIE_ORIENTATION.
                mDialogManager.showDialogForResult(TimelineDialogFactory.orientationList(getActivity(),
                        mDataSet.getOrientation()), REQUEST_CHOICE_MOVIE_ORIENTATION);
                setActionMode(ACTION_MODE_NONE);
                return true;
            case R.id.action_save:
                if (mDataSet == null || !mDataSet.isValid()) {
                    return true;
                }
                // The third argument, false for save and true for share, selects the flow; both
                // return through onActivityResult with their own request code.
                SaveActivity.startActivityForResult(this, mProjectId, false,
                        REQUEST_EXPORT_HIGHLIGHT_MOVIE, SaveActivity.WhereFrom.STORY);
                return true;
            case R.id.action_share:
                if (mDataSet == null || !mDataSet.isValid()) {
                    return true;
                }
                SaveActivity.startActivityForResult(this, mProjectId, true,
                        REQUEST_SHARE_HIGHLIGHT_MOVIE, SaveActivity.WhereFrom.STORY);
                return true;
            case R.id.action_delete:
                mDialogManager.showDialogForResult(DialogFactory.projectDeletion(getActivity()),
                        REQUEST_CONFIRM_PROJECT_DELETION);
                return true;
            case android.R.id.home:
                mListener.onClickNavigationIcon();
                return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Dog.d("  UI", DogFood
                .arg("requestCode", requestCode)
                .arg("resultCode", resultCode)
                .msg(new DogIntent("data", data)));

        switch (requestCode) {
            case REQUEST_PICK_MUSIC:
            case REQUEST_EXPORT_HIGHLIGHT_MOVIE:
            case REQUEST_EDIT_SCENE:
            case REQUEST_REORDER_SCENE:
                mOnResumeTaskHolder.add(new Runnable() {
                    @Override
                    public void run() {
                        handleActivityResult(requestCode, resultCode, data);
                    }
                });
                break;
            case REQUEST_SHARE_HIGHLIGHT_MOVIE:
                mOnResumeTaskHolder.add(new Runnable() {
                    @Override
                    public void run() {
                        handleActivityResultForShare(resultCode, data);
                    }
                });
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Applies a result queued by onActivityResult. Each branch either issues edits through
     * mTimelineProjectEditor, whose reload later reaches onDataSetChanged, or shows a dialog.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Dog.d("  UI", DogFood
                .arg("requestCode", requestCode)
                .arg("resultCode", resultCode)
                .msg(new DogIntent("data", data)));

        switch (requestCode) {
            case REQUEST_PICK_MUSIC:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    final String themePath = data.getStringExtra("theme_name");
                    final String musicPath = data.getStringExtra("picked_music");
                    data.getStringExtra("target_bgm");
                    data.getStringExtra("previous_bgm");
                    final int audioStartPosition = data.getIntExtra("start_position", 0);

                    // An empty theme name means a plain music file was picked. Its start time is
                    // adjusted through CodecUtil against the file's URI, otherwise the theme is
                    // applied. The overlay progress shown next is dismissed in onLoadCompleted
                    // after the reload.
                    if (TextUtils.isEmpty(themePath)) {
                        int adjustedAudioStartTime = CodecUtil.getAdjustedAudioStartTimeMs(getActivity(),
                                audioStartPosition, Uri.parse(musicPath));
                        mTimelineProjectEditor.setMusic(musicPath, adjustedAudioStartTime);
                    } else {
                        mTimelineProjectEditor.setTheme(themePath);
                    }
                    OverlayProgressDialogFragment.show(mDialogManager);
                }
                break;
            case REQUEST_EXPORT_HIGHLIGHT_MOVIE:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    mExportedUri = data.getStringExtra("com.velnenor.moviecreator.rmm.intent.extra.EXPORTED_URL");
                    // The view intent may be null when nothing can play the file, and
                    // projectExported receives that flag to shape the dialog it builds.
                    Intent intent = ActionViewUtil.getViewVideoIntent(getApplicationContext(), mExportedUri);
                    mDialogManager.showTransientDialogForResult(
                            DialogFactory.projectExported(getActivity(), intent != null),
                            REQUEST_CONFIRM_OPEN_EXPORTED_HIGHLIGHT_MOVIE);
                } else if (resultCode == Activity.RESULT_CANCELED && data != null) {
                    int errorCode = data.getIntExtra("com.velnenor.moviecreator.rmm.intent.extra.EXPORT_CANCEL_REASON", 0);
                    // A cancel reason of 1 shows the saver-busy dialog; a reason of 2 is handled
                    // like an unmounted medium.
                    if (errorCode == 1) {
                        mDialogManager.showDialog(DialogFactory.saverBusy(getActivity()),
                                "saver_busy");
                    } else if (errorCode == 2) {
                        mMediaUnmountedBroadcastReceiver.onMediaUnmounted();
                    }
                }
                break;
            case REQUEST_EDIT_SCENE:
                if (resultCode == TimelineUtils.RESULT_MEDIA_UNMOUNTED) {
                    mMediaUnmountedBroadcastReceiver.onMediaUnmounted();
                } else if (resultCode == Activity.RESULT_OK && data != null) {
                    // The focus point is the centre of the returned rect; for example, (100, 50,
                    // 300, 250) gives (200, 150).
                    Rect focusRect = (Rect) data.getParcelableExtra("scene_editor:focus_rect");
                    if (focusRect != null) {
                        long intervalId = data.getLongExtra("scene_editor:interval_id", -1);
                        mTimelineProjectEditor.setFocusPoint(intervalId, focusRect.centerX(), focusRect.centerY());
                    }
                    Rect videoRect = (Rect) data.getParcelableExtra("scene_editor:video_focus_rect");
                    int trimmingRange = data.getIntExtra("scene_editor:trimming_range", -1);
                    boolean hasVideoEditModified = data.hasExtra("extra_is_sound_enable");
                    // Video edits are applied when any sign of them is present: a rect, a trimming
                    // range of 0 or more (the -1 default means absent), or the sound extra.
                    if (videoRect != null || trimmingRange >= 0 || hasVideoEditModified) {
                        long intervalId = data.getLongExtra("scene_editor:interval_id", -1);
                        boolean isSoundEnable = data.getBooleanExtra("extra_is_sound_enable", false);
                        mTimelineProjectEditor.updateVideoEditInfo(intervalId, videoRect, trimmingRange, isSoundEnable);
                    }
                    // After the focus and video updates, at most one of the following edits
                    // applies, in this order of priority.
                    if (data.getBooleanExtra("scene_editor:is_title_edited", false)) {
                        String title = data.getStringExtra("scene_editor:title");
                        String subTitle = data.getStringExtra("scene_editor:subtitle");
                        DecorationType decoration = DecorationTextThemeSelector.DecorationTextTheme.get(data.getStringExtra("scene_editor:decoration"));
                        mTimelineProjectEditor.setTitle(title, subTitle);
                        mTimelineProjectEditor.setDecoration(decoration);
                    } else if (data.getBooleanExtra("scene_editor:is_swapped", false)) {
                        long intervalId = data.getLongExtra("scene_editor:interval_id", -1);
                        Uri contentUri = data.getData();
                        mTimelineProjectEditor.changeContent(intervalId, contentUri);
                    } else if (data.getBooleanExtra("scene_editor:is_overlay_note_edited", false)) {
                        long intervalId = data.getLongExtra("scene_editor:interval_id", -1);
                        String note = data.getStringExtra("scene_editor:note");
                        mTimelineProjectEditor.setOverlayText(intervalId, note);
                    } else if (data.getBooleanExtra("scene_editor:is_insert_note_edited", false)) {
                        long intervalId = data.getLongExtra("scene_editor:interval_id", -1);
                        String note = data.getStringExtra("scene_editor:note");
                        mTimelineProjectEditor.setInsertText(intervalId, note);
                    } else if (data.getBooleanExtra("scene_editor:is_deleted", false)) {
                        long intervalId = data.getLongExtra("scene_editor:interval_id", -1);
                        mTimelineProjectEditor.removeScene(intervalId);
                    } else if (data.getBooleanExtra("scene_editor:is_delete_last_item", false)) {
                        // It's been deleted the last item.
                        mDialogManager
                                .showDialogForResult(
                                        TimelineDialogFactory.insufficientContents(getActivity()),
                                        REQUEST_CONFIRM_PROJECT_DELETION);
                    }
                }
                break;
            case REQUEST_REORDER_SCENE:
                if (resultCode == TimelineUtils.RESULT_MEDIA_UNMOUNTED) {
                    mMediaUnmountedBroadcastReceiver.onMediaUnmounted();
                } else if (resultCode == Activity.RESULT_OK && data != null) {
                    // Missing ids leave the project unchanged. Otherwise the overlay stays up
                    // until the reload completes, and the queued task scrolls to the top after
                    // that load.
                    long[] orderedSceneIds = data.getLongArrayExtra("com.velnenor.moviecreator.rmm.extra.INTERVAL_ORDER");
                    if (orderedSceneIds == null) {
                        break;
                    }
                    OverlayProgressDialogFragment.show(mDialogManager);
                    mTimelineProjectEditor.reorder(orderedSceneIds);
                    mOnLoadTaskHolder.add(new Runnable() {
                        @Override
                        public void run() {
                            if (mRecyclerView == null) {
                                return;
                            }
                            mRecyclerView.scrollToPosition(0);
                        }
                    });
                }
                break;
        }
    }

    /**
     * Sharing only reacts to the saver-busy cancel reason; other outcomes need no action in this
     * list.
     */
    private void handleActivityResultForShare(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED && data != null) {
            int errorCode = data.getIntExtra("com.velnenor.moviecreator.rmm.intent.extra.EXPORT_CANCEL_REASON", 0);
            if (errorCode == 1) {
                mDialogManager.showDialog(DialogFactory.saverBusy(getActivity()),
                        "saver_busy");
            }
        }
    }

    @Override
    public void onDialogResult(final String requestTag, int resultCode, Intent data) {
        Dog.d("  UI", DogFood
                .arg("requestTag", requestTag)
                .arg("resultCode", resultCode)
                .msg(new DogIntent("data", data)));

        if (getActivity() == null) {
            return;
        }
        switch (requestTag) {
            case REQUEST_CONFIRM_UNDO_CONTENT_DELETION:
                if (resultCode == DialogInterface.BUTTON_POSITIVE
                        && mDataSet != null && mDataSet.isValid()) {
                    mTimelineProjectEditor.undoSceneRemoval();
                }
                break;
            case REQUEST_CHOICE_MOVIE_ORIENTATION:
                if (resultCode == DialogInterface.BUTTON_POSITIVE
                        && mDataSet != null && mDataSet.isValid()) {
                    Orientation orientation = TimelineDialogFactory.getResultOfOrientationList(data,
                            getActivity());
                    // An orientation is applied only when it differs. Its value is recorded so
                    // taps on scenes of the old orientation are ignored until the reload.
                    if (orientation != mDataSet.getOrientation()) {
                        mRequestedOrientation = orientation.value();
                        mTimelineProjectEditor.setOrientation(orientation);
                    }
                }
                break;
            case REQUEST_CONFIRM_OPEN_EXPORTED_HIGHLIGHT_MOVIE:
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    Intent intent = ActionViewUtil.getViewVideoIntent(getApplicationContext(), mExportedUri);
                    if (intent != null) {
                        // startActivity can throw, for example when no activity handles the
                        // intent, and a short fatal-error toast reports it instead.
                        try {
                            startActivity(intent);
                        } catch (Exception ignored) {
                            Toast.makeText(getActivity(), R.string.movie_creator_strings_error_fatal_txt, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            case REQUEST_CONFIRM_PROJECT_DELETION:
                // The loader is destroyed before the asynchronous delete, so the deleted project
                // is never reloaded. The id is set to -1 for the same reason on later resumes.
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    IddManager.getInstance().sendEvent(new DeleteEvent()
                            .projectId(mProjectId));
                    LoaderManager.getInstance(this).destroyLoader(LOADER_ID);
                    new DeleteProjectTask(getApplicationContext(), mProjectId).execute();
                    mProjectId = -1;
                    mListener.onFinish();
                }
                break;
            case REQUEST_CONFIRM_PROJECT_VALIDATION:
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    // A repeated positive answer is ignored while a run is active; a negative
                    // answer tells the host the validation was declined.
                    if (mIntervalValidator != null) {
                        return;
                    }
                    mIntervalValidator = new IntervalValidator(getActivity(), mProjectId);
                    mIntervalValidator.validate(mIntervalValidatorListener);
                } else {
                    mListener.onValidationCanceled();
                }
                break;
            case REQUEST_CONFIRM_INSERT_TIPS:
                // Once stored, the tips gate on taps, long presses and menu items opens and
                // showInstructionDialogIfNecessary stops asking.
                if (resultCode == DialogInterface.BUTTON_POSITIVE) {
                    // Insert tips has been confirmed. Next time we don't show it anymore.
                    PreferenceDataUtil.setInsertTipsShown(getActivity(), true);
                } else {
                    mListener.onInsertTipsDenied();
                }
                break;
        }
    }

    @Override
    public void onInsertContentSelected(int insertIndex, InsertContainer container) {
        setActionMode(ACTION_MODE_INSERT_RESERVATION);

        if (container instanceof InsertMediaContainer) {
            InsertMediaContainer mediaContainer = (InsertMediaContainer) container;
            mTimelineProjectEditor.insertContents(insertIndex,
                    mediaContainer.get(),
                    mInsertIsDirect, mediaContainer.isCandidate());
        } else if (container instanceof InsertNoteContainer) {
            mTimelineProjectEditor.insertNote(insertIndex, (String) container.get(),
                    mInsertIsDirect);
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Dog.d("  UI").pet();

        if (id != LOADER_ID) {
            return null;
        }
        SceneListDataLoader loader = new SceneListDataLoader(getApplicationContext(), args, mLockProvider);
        loader.setObservable(mObservableEditor);
        loader.setForceLoadEnabled(true);
        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Dog.d("  UI").pet();

        if (loader.getId() == LOADER_ID) {
            mListener.onLoadFinished();
            onDataSetChanged((SceneListData) data);
            runOnLoadCompleted();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        Dog.d("  UI").pet();

        if (loader.getId() == LOADER_ID) {
            mDataSet = null;
            mAdapter.clear();
            invalidateOptionsMenu();
        }
    }

    /**
     * Requires the fragment to be attached: getActivity() is null otherwise and the call throws
     * NullPointerException, which is why callers check getActivity() first.
     */
    public Context getApplicationContext() {
        return getActivity().getApplicationContext();
    }

    /**
     * Passing null restores the no-op listener rather than storing null.
     */
    public void setListener(Listener listener) {
        mListener = (listener == null) ? sNullListener : listener;
    }

    /**
     * Returns true when back was consumed: always while the overlay progress is showing, otherwise
     * only when a mode was actually closed. In effect mode the preview is reverted first so
     * leaving does not keep it.
     */
    public boolean onBackPressed() {
        if (OverlayProgressDialogFragment.isShown(mDialogManager)) {
            return true;
        }

        if (mActionMode == ACTION_MODE_EFFECT) {
            actEffectListFragmentCancelAction();
        }
        return setActionMode(ACTION_MODE_NONE);
    }

    private SceneListDataLoader getSceneListDataLoader() {
        // Returns null when the loader was never started or has been destroyed.
        return (SceneListDataLoader) LoaderManager.getInstance(this).<SceneListData>getLoader(LOADER_ID);
    }

    /**
     * The same instance means nothing changed, apart from null, which is treated as the project
     * being gone. Otherwise it compares with the previous data, swaps it in, refreshes the adapter
     * and menu, may show dialogs, and updates the duration label.
     */
    private void onDataSetChanged(SceneListData dataSet) {
        if (mDataSet == dataSet) {
            Dog.d("  UI")
                    .msg("No operation.")
                    .pet();

            if (dataSet == null) {
                mListener.onFinish();
            }
            return;
        }

        Dog.d("  UI").pet();

        if (dataSet != null && mDataSet != null) {
            if (!mDataSet.isInvalid() && !dataSet.isInvalid()) {
                List<SceneListItem> oldScenes = mDataSet.getScenes();
                List<SceneListItem> newScenes = dataSet.getScenes();
                // Fewer scenes than before (for example 5 becoming 4) means a scene was removed,
                // so an undo dialog is offered. This needs both the old and new data to be valid.
                if (newScenes.size() < oldScenes.size()) {
                    mDialogManager.showTransientDialogForResult(
                            TimelineDialogFactory.contentDeleted(getActivity()),
                            REQUEST_CONFIRM_UNDO_CONTENT_DELETION);
                }
            }
        }
        // Checked before mDataSet is replaced because the check compares the old and new scene
        // lists.
        if (needRemoveReservationTile(mDataSet, dataSet)) {
            setActionMode(ACTION_MODE_NONE);
        }
        mDataSet = dataSet;
        invalidateOptionsMenu();

        if (mDataSet == null) {
            mAdapter.clear();
        } else {
            mAdapter.setSceneListData(mDataSet);
        }

        if (isResumed()) {
            // An invalid project asks for validation unless a run is already active. Any mode is
            // dropped so the user cannot edit the broken project meanwhile.
            if (mDataSet != null && mDataSet.isInvalid() && mIntervalValidator == null) {
                boolean isUpdatedTheme = mDataSet.getValidationStatus().isUpdatedTheme;
                mDialogManager.showDialogForResult(
                        DialogFactory.invalidProject(getActivity(), isUpdatedTheme),
                        REQUEST_CONFIRM_PROJECT_VALIDATION);
                setActionMode(ACTION_MODE_NONE);
            } else {
                showInstructionDialogIfNecessary();
            }
        }

        if (mDataSet != null && getLabelView() != null) {
            // The duration divided by 1000 is treated as whole seconds and split into minutes,
            // wrapping at 60, and seconds. For example, 125000 becomes 125, which shows as 2
            // minutes and 5 seconds.
            long ms = mDataSet.getBgmDuration() / 1000L;
            long seconds = ms % 60;
            long minutes = (ms / 60) % 60;
            String time = String.format(
                    getActivity().getResources().getString(R.string.time_format_for_duration_mmss),
                    minutes, seconds);
            getLabelView().setText(time);
        }

        if (mDataSet == null) {
            mListener.onFinish();
        }
    }

    /**
     * Decides whether the reservation placeholder should go, which applies only in reservation
     * mode. That is the case when the data vanished, when a first load follows a content change,
     * or when the scene count grew, meaning the reserved insert has landed.
     */
    private boolean needRemoveReservationTile(SceneListData oldDataSet, SceneListData newDataSet) {
        if (mActionMode != ACTION_MODE_INSERT_RESERVATION) {
            return false;
        }
        if (newDataSet == null) {
            return true;
        }
        if (oldDataSet == null) {
            SceneListDataLoader loader = getSceneListDataLoader();
            if (loader != null && loader.takeContentChanged()) {
                return true;
            }
        } else {
            List<SceneListItem> oldItems = oldDataSet.getScenes();
            List<SceneListItem> newItems = newDataSet.getScenes();
            if (newItems.size() > oldItems.size()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always finishes the current mode before starting the next, and returns whether the requested
     * mode is now active. For example, asking for effect mode while the project lock is busy
     * leaves the mode at none and returns false. Asking for the mode already active returns false
     * and changes nothing.
     */
    private boolean setActionMode(int actionMode) {
        Dog.d("  UI")
                .msg("Set action mode %d -> %d", mActionMode, actionMode)
                .pet();
        if (mActionMode == actionMode) {
            return false;
        }

        if (mActionMode == ACTION_MODE_EFFECT) {
            finishEffectListFragment();
        } else if (mActionMode == ACTION_MODE_SELECTABLE_INSERT_PLACE) {
            finishSelectableInsertPlaceMode();
        } else if (mActionMode == ACTION_MODE_SELECTABLE_INSERT_CONTENTS) {
            finishSelectableInsertContentsMode();
        } else if (mActionMode == ACTION_MODE_INSERT_RESERVATION) {
            finishInsertReservationMode();
        }

        boolean apply;
        if (actionMode == ACTION_MODE_INSERT_RESERVATION) {
            startInsertReservationMode();
            apply = true;
        } else if (actionMode != ACTION_MODE_NONE) {
            // Every mode except idle and reservation starts under the project read lock;
            // reservation only edits adapter extras.
            apply = actionLocked(actionMode);
        } else {
            apply = true;
        }

        mActionMode = (apply) ? actionMode : ACTION_MODE_NONE;

        return apply;
    }

    /**
     * Tries the "projects_lock" read section without waiting. If a write holds it, no mode starts
     * and false is returned; otherwise the lock is released in finally even if starting throws.
     */
    private boolean actionLocked(int actionMode) {
        Dog.d("  UI")
                .arg("mode", actionMode)
                .pet();

        boolean actionPerformed = false;
        long projectId = mProjectId;
        LockProvider lockProvider = LockProvider.get("projects_lock");
        if (lockProvider.beginReadSectionImmediately(projectId)) {
            try {
                if (actionMode == ACTION_MODE_EFFECT) {
                    actionPerformed = startEffectListFragment();
                } else if (actionMode == ACTION_MODE_SELECTABLE_INSERT_PLACE) {
                    actionPerformed = startSelectableInsertPlaceMode();
                } else if (actionMode == ACTION_MODE_SELECTABLE_INSERT_CONTENTS) {
                    actionPerformed = startSelectableInsertContentsMode();
                }
            } finally {
                lockProvider.endReadSection(projectId);
            }
        }
        return actionPerformed;
    }

    /**
     * Opens the effect picker. It shows the apply menu and, in the vertical layout, removes the
     * header offset and adds a footer the height of the picker. It then chooses a sample item: the
     * saved position, else the first fully visible item, else the first visible item, else 0.
     */
    private boolean startEffectListFragment() {
        SystemUiVisibilitySetter.setNavigationStatusLayoutToLight(getActivity());

        ActionModeMenu actionBar = getActionModeMenu();
        actionBar.inflateMenu(R.menu.action_mode_apply_menu);
        actionBar.setListener(new ActionModeMenu.OnActionModeMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case android.R.id.home:
                        if (mDataSet == null || !mDataSet.isValid()) {
                            return true;
                        }
                        actEffectListFragmentCancelAction();
                        setActionMode(ACTION_MODE_NONE);
                        return true;
                    case R.id.action_apply:
                        if (mDataSet == null || !mDataSet.isValid()) {
                            return true;
                        }
                        actEffectListFragmentApplyAction();
                        setActionMode(ACTION_MODE_NONE);
                        return true;
                }
                return false;
            }
        });
        actionBar.start();

        if (hasSecondaryBar()) {
            mItemDecoration.setHeaderOffset(0);
        }
        if (mLayoutManager.getOrientation() == RecyclerView.VERTICAL) {
            mItemDecoration.setFooterOffset(
                    getResources().getDimensionPixelSize(R.dimen.effect_view_scroll_view_height));
        }
        refreshItemDecoration();

        mEffectListFragment.setVisibility(View.VISIBLE);
        Animators.createSlideInAnimator(mEffectListFragment, 1);

        int position = mEffectListSamplePosition;
        if (position == -1) {
            position = mLayoutManager.findFirstCompletelyVisibleItemPosition();
        }
        if (position == -1) {
            position = mLayoutManager.findFirstVisibleItemPosition();
        }
        if (position == -1) {
            position = 0;
        }
        mEffectListSamplePosition = position;
        getEffectListFragment().setSamplePosition(position, true);
        getEffectListFragment().resetSelection();

        mListener.onStartActionMode();
        return true;
    }

    /**
     * Saves the selected effect only when it differs from the project's current one; otherwise it
     * reverts like cancel, so the preview is cleared either way.
     */
    private void actEffectListFragmentApplyAction() {
        mEffectListSamplePosition = -1;

        EffectListData theme = getEffectListFragment().getCurrentSelection();
        if (theme != null && !Objects.equals(mDataSet.getEffectName(), theme.getName())) {
            mTimelineProjectEditor.setEffect(theme.getType());
        } else {
            actEffectListFragmentCancelAction();
        }
    }

    /**
     * Clears the sample position, resets both the selected position and the selection in the
     * picker, and tells the loader to drop the preview effect.
     */
    private void actEffectListFragmentCancelAction() {
        mEffectListSamplePosition = -1;
        getEffectListFragment().resetSelectedPosition();

        getEffectListFragment().resetSelection();

        SceneListDataLoader dataLoader = getSceneListDataLoader();
        if (dataLoader != null) {
            dataLoader.modEffect(null);
        }
    }

    /**
     * Undoes startEffectListFragment: restores the header and footer offsets and the navigation
     * bar style, hides the picker and tells the host the action mode ended.
     */
    private void finishEffectListFragment() {
        getActionModeMenu().finish();
        if (hasSecondaryBar()) {
            mItemDecoration.setHeaderOffset(getResources().getDimensionPixelSize(
                    R.dimen.sliding_vertical_layout_header_height));
        }
        if (mLayoutManager.getOrientation() == RecyclerView.VERTICAL) {
            mItemDecoration.setFooterOffset(0);
        }
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            SystemUiVisibilitySetter.setNavigationStatusLayoutToLight(getActivity());
        } else {
            SystemUiVisibilitySetter.setNavigationLayoutToTranslucent(getActivity());
        }
        refreshItemDecoration();

        mEffectListFragment.setVisibility(View.GONE);
        Animators.createSlideOutAnimator(mEffectListFragment, 2);

        mListener.onFinishActionMode();
    }

    /**
     * Adds view-type-2 extras on both sides of the anchor (true for upper, false for lower) and
     * re-applies the data so the adapter rebuilds with them.
     */
    private boolean startSelectableInsertPlaceMode() {
        mAdapter.putAdditionalItemInfo(2, mInsertTargetId, true);
        mAdapter.putAdditionalItemInfo(2, mInsertTargetId, false);
        if (mDataSet != null && mDataSet.isValid()) {
            mAdapter.setSceneListData(mDataSet);
        }
        scrollTo(mInsertTargetId, true);
        return true;
    }

    /**
     * Reads the project synchronously while actionLocked holds the read lock. If the project is
     * missing or cannot take more content, the mode does not start; a full project shows the
     * full_contents dialog.
     */
    private boolean startSelectableInsertContentsMode() {
        // Check whether project can be inserted more contents.
        TimeLineProjectReader timeLineProjectReader = new TimeLineProjectReader();
        WritableProject project = (WritableProject) timeLineProjectReader.getProject(mProjectId, getActivity(), true);
        if (project != null) {
            boolean canInsert = new ProjectEditor(project).canInsert();
            if (!canInsert) {
                mDialogManager.showDialog(TimelineDialogFactory.fullContents(getActivity()), "full_contents");
                return false;
            }
        } else {
            return false;
        }

        // Adds a single view-type-3 slot on the chosen side, rebuilds, scrolls so the slot is
        // visible, then builds the insert list that fills it.
        mAdapter.putAdditionalItemInfo(3, mInsertTargetId, mInsertIsUpper);
        if (mDataSet != null && mDataSet.isValid()) {
            mAdapter.setSceneListData(mDataSet);
        }
        scrollToCenterPart(mInsertTargetId, true);
        prepareInsertFragment();
        return true;
    }

    /**
     * Replaces any existing insert list with one for the current anchor.
     * executePendingTransactions makes the new fragment's view available at once. In the
     * horizontal layout the view goes into insert_container; the vertical layout uses the attach
     * listener instead.
     */
    private void prepareInsertFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        InsertListFragment oldInsertFragment = getInsertFragment();
        InsertListFragment newInsertFragment =
                createSceneListInsertFragment(mInsertTargetId, mInsertIsUpper);
        // Nothing to do when no old fragment exists and no new one can be made, for example when
        // there is no data set.
        if (oldInsertFragment == null && newInsertFragment == null) {
            return;
        }
        if (newInsertFragment != null) {
            if (oldInsertFragment != null) {
                transaction.remove(oldInsertFragment);
            }
            transaction.add(newInsertFragment, FRAGMENT_INSERT_LIST).commit();
            fragmentManager.executePendingTransactions();
            oldInsertFragment = newInsertFragment;
        }
        if (!hasSecondaryBar()) {
            FrameLayout tile = (FrameLayout) getActivity().findViewById(R.id.insert_container);
            tile.removeAllViewsInLayout();
            tile.addView(oldInsertFragment.getView());
            Animators.createSlideInAnimator(tile, 1).start();
        }
    }

    private void startInsertReservationMode() {
        // The placeholder is a view-type-1 extra stored with -1 for upper and +1 for lower,
        // relative to the anchor.
        int deltaIndex = (mInsertIsUpper) ? -1 : 1;

        mAdapter.putAdditionalItemInfo(1, mInsertTargetId, deltaIndex);
        if (mDataSet != null && mDataSet.isValid()) {
            mAdapter.setSceneListData(mDataSet);
        }
        scrollTo(mInsertTargetId, true);
    }

    /**
     * Removes the extras, rebuilds from the current data and scrolls back without the
     * first/last-item adjustments.
     */
    private void finishSelectableInsertPlaceMode() {
        mAdapter.clearAdditionalItemInfo();
        if (mDataSet != null) {
            mAdapter.setSceneListData(mDataSet);
        }
        scrollTo(mInsertTargetId, false);
    }

    /**
     * Besides clearing the slot, removes the insert list fragment and slides insert_container out.
     * The container is emptied when the animation ends or is cancelled, so its view is dropped in
     * both cases.
     */
    private void finishSelectableInsertContentsMode() {
        mAdapter.clearAdditionalItemInfo();
        if (mDataSet != null) {
            mAdapter.setSceneListData(mDataSet);
        }
        scrollToCenterPart(mInsertTargetId, false);
        final InsertListFragment insertFragment = getInsertFragment();
        if (insertFragment != null) {
            getChildFragmentManager().beginTransaction().remove(insertFragment).commit();
        }
        final FrameLayout tile = (FrameLayout) getActivity().findViewById(R.id.insert_container);
        Animators.createSlideOutAnimator(tile, 2).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Do nothing
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tile.removeAllViewsInLayout();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                tile.removeAllViewsInLayout();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
                // Do nothing
            }
        }).start();
    }

    /**
     * Only the placeholder extra is cleared; the next setSceneListData call from the new data
     * applies the change.
     */
    private void finishInsertReservationMode() {
        mAdapter.clearAdditionalItemInfo();
    }

    /**
     * Does nothing when the anchor is not laid out; otherwise picks the helper that matches the
     * list orientation and layout direction.
     */
    private void scrollTo(long intervalId, boolean upperEnable) {
        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForItemId(intervalId);
        if (holder == null) {
            return;
        }
        if (mLayoutManager.getOrientation() == RecyclerView.VERTICAL) {
            scrollToVertical(holder, upperEnable);
        } else {
            if (!LayoutUtil.isRtlLayout(getActivity())) {
                scrollToHorizontal(holder, upperEnable);
            } else {
                scrollToHorizontalBidi(holder, upperEnable);
            }
        }
    }

    /**
     * Same anchor lookup as scrollTo, but it centres the insert slot through insertToCenterPart
     * instead of keeping the anchor's edge in place.
     */
    private void scrollToCenterPart(long intervalId, boolean open) {
        Dog.d("  UI")
                .arg("intervalId", intervalId)
                .arg("open", open)
                .pet();

        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForItemId(intervalId);
        if (holder == null) {
            return;
        }
        insertToCenterPart(holder, open);
    }

    /**
     * Keeps the anchor at its current top offset. When opening near the top, with the scroll
     * within the header height, an anchor at position 1 scrolls to 0 so the upper slot shows. At
     * the bottom, the second-to-last item scrolls to the last one.
     */
    private void scrollToVertical(RecyclerView.ViewHolder holder, boolean upperEnable) {
        int position = holder.getAdapterPosition();
        int offset = holder.itemView.getTop();

        if (upperEnable) {
            // Enable upper insert only for first item.
            // And disable at last item.
            boolean isScrollTop = (mRecyclerView.computeVerticalScrollOffset()
                    <= getResources().getDimensionPixelSize(R.dimen.sliding_vertical_layout_header_height));
            boolean isNotScrollBottom = !mRecyclerView.canScrollVertically(1);
            if (position == 1 && isScrollTop) {
                position = 0;
                offset = 0;
            } else if (position == mAdapter.getItemCount() - 2 && isNotScrollBottom) {
                // -1 is too scroll.
                position = mAdapter.getItemCount() - 1;
                offset = 0;
            }
        }

        mLayoutManager.scrollToPositionWithOffset(position, offset);
    }

    /**
     * Same rule as the vertical case using the left edge; an anchor at position 1 whose left edge
     * is 0 counts as being at the start.
     */
    private void scrollToHorizontal(RecyclerView.ViewHolder holder, boolean upperEnable) {
        int position = holder.getAdapterPosition();
        int offset = holder.itemView.getLeft();

        // Enable left insert only for first item.
        // And disable at last item.
        if (upperEnable) {
            boolean isNotScrollBottom = !mRecyclerView.canScrollHorizontally(1);
            if (position == 1 && offset == 0) {
                position = 0;
                offset = 0;
            } else if (position == mAdapter.getItemCount() - 2 && isNotScrollBottom) {
                // -1 is too scroll.
                position = mAdapter.getItemCount() - 1;
                offset = 0;
            }
        }

        mLayoutManager.scrollToPositionWithOffset(position, offset);
    }

    /**
     * In RTL the offset is measured from the right edge, and the end of the list is reached when
     * it can no longer scroll in the -1 direction.
     */
    private void scrollToHorizontalBidi(RecyclerView.ViewHolder holder, boolean upperEnable) {
        int position = holder.getAdapterPosition();
        int offset = mRecyclerView.getMeasuredWidth() - holder.itemView.getRight();

        // Enable left insert only for first item.
        // And disable at last item.
        if (upperEnable) {
            boolean isNotScrollBottom = !mRecyclerView.canScrollHorizontally(-1);
            if (position == 1 && offset == 0) {
                position = 0;
                offset = 0;
            } else if (position == mAdapter.getItemCount() - 2 && isNotScrollBottom) {
                // -1 is too scroll.
                position = mAdapter.getItemCount() - 1;
                offset = 0;
            }
        }

        mLayoutManager.scrollToPositionWithOffset(position, offset);
    }

    /**
     * Opens the picker with the current theme, music, start position and duration. It requires
     * mDataSet to be non-null, and without a music URI it only logs a warning.
     */
    private void startAudioPickerActivity(int requestCode) {
        if (mDataSet.getBgmUri() != null) {
            Intent intent = new Intent(getApplicationContext(), AudioPickerActivity.class);
            intent.putExtra("theme_name", mDataSet.getTheme());
            intent.putExtra("picked_music", mDataSet.getBgmUri());
            intent.putExtra("start_position", mDataSet.getBgmStartPos());
            intent.putExtra("audio_duration", (int) mDataSet.getBgmDuration());
            startActivityForResult(intent, requestCode);
        } else {
            Dog.w("  UI")
                    .msg("bgm interval which should be updated is unclear.")
                    .pet();
        }
    }

    /**
     * Refuses to open while a requested orientation differs from the scene's. Otherwise it passes
     * a QVGA-sized copy of the cached thumbnail when one is loaded, so the editor can show it
     * before loading its own.
     */
    private void startSceneEditor(int requestCode, SceneListItem sceneItem) {
        if (mRequestedOrientation != -1
                && sceneItem.getOrientation().value() != mRequestedOrientation) {
            return;
        }
        Intent intent = new Intent(getApplicationContext(), SceneEditorActivity.class);
        intent.putExtra("scene_editor:project_id", mProjectId);
        intent.putExtra("scene_editor:interval_id", sceneItem.getIntervalId());
        SceneThumbnailLoader.Result imageResult = (SceneThumbnailLoader.Result) mCacheManager.get(sceneItem.getContentTag());
        if (imageResult != null) {
            Bitmap image = imageResult.drawable.getBitmap();
            Bitmap resizedImage = Bitmaps.resize(image, Resolution.QVGA);
            intent.putExtra("scene_editor:image_bitmap", resizedImage);
        }

        startActivityForResult(intent, requestCode);
    }

    /**
     * Creates and adds the picker fragment on first use. commit is asynchronous, so the fragment
     * returned on that first call is not yet attached.
     */
    private EffectListFragment getEffectListFragment() {
        EffectListFragment fragment = (EffectListFragment) getChildFragmentManager()
                .findFragmentByTag(FRAGMENT_EFFECT_LIST);
        if (fragment == null) {
            fragment = EffectListFragment.create(mProjectId);
            getChildFragmentManager().beginTransaction()
                    .add(mEffectListFragment.getId(), fragment, FRAGMENT_EFFECT_LIST).commit();
        }
        return fragment;
    }

    private InsertListFragment getInsertFragment() {
        return (InsertListFragment) getChildFragmentManager().findFragmentByTag(FRAGMENT_INSERT_LIST);
    }

    /**
     * Builds the insert list for the scene with this interval id. It passes the scene's index and
     * the scene count, and returns null when there is no data or no such scene.
     */
    private InsertListFragment createSceneListInsertFragment(long intervalId, boolean upperEnable) {
        if (mDataSet == null) {
            Dog.w("  UI")
                    .msg("No dataset.")
                    .pet();
            return null;
        }

        List<SceneListItem> sceneItems = mDataSet.getScenes();
        final int SCENE_COUNT = sceneItems.size();
        for (int i = 0; i < SCENE_COUNT; i++) {
            SceneListItem item = sceneItems.get(i);
            if (item.getIntervalId() == intervalId) {
                return InsertListFragment.create(mProjectId, i, SCENE_COUNT, upperEnable, mInsertIsDirect);
            }
        }
        return null;
    }

    public void dismissUpdateProgressDialog() {
        Dog.d("  UI").pet();

        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Does nothing when no validation is running; otherwise it stops the run, dismisses its dialog
     * and confirms the cancellation with a toast.
     */
    private void cancelValidation() {
        if (mIntervalValidator != null) {
            mIntervalValidator.cancel();
            mIntervalValidator = null;
            dismissUpdateProgressDialog();
            showToast(R.string.movie_creator2_strings_dialog_body_restore_cancel_txt);
        }
    }

    private void showToast(int resId) {
        Toast toast = Toast.makeText(getActivity(), getString(resId), Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Shows the tips dialog only until it has been confirmed, and never stacks a second copy while
     * one is already showing.
     */
    private void showInstructionDialogIfNecessary() {
        if (PreferenceDataUtil.isInsertTipsShown(getApplicationContext())) {
            return;
        }
        if (mDialogManager.isShowing(REQUEST_CONFIRM_INSERT_TIPS)) {
            return;
        }
        mDialogManager.showDialogForResult(
                TimelineDialogFactory.insertTips(getActivity()),
                REQUEST_CONFIRM_INSERT_TIPS);
    }

    /**
     * Runs only while resumed and only if the project read lock is free at once. Otherwise the
     * overlay stays and the queued tasks wait for the next completed load.
     */
    private void runOnLoadCompleted() {
        if (!isResumed()) {
            return;
        }
        if (getChildFragmentManager() == null) {
            return;
        }
        long projectId = mProjectId;
        LockProvider lockProvider = LockProvider.get("projects_lock");
        if (lockProvider.beginReadSectionImmediately(projectId)) {
            try {
                onLoadCompleted();
            } finally {
                lockProvider.endReadSection(projectId);
            }
        }
    }

    private void onLoadCompleted() {
        OverlayProgressDialogFragment.dismiss(mDialogManager);
        mOnLoadTaskHolder.executeAll();
    }

    /**
     * Removing and re-adding the decoration makes the RecyclerView recompute every item's offsets
     * after header or footer sizes change.
     */
    private void refreshItemDecoration() {
        mRecyclerView.removeItemDecoration(mItemDecoration);
        mRecyclerView.addItemDecoration(mItemDecoration);
    }

    private boolean isReadExternalStoragePermissionGranted() {
        return PermissionChecker.isReadExternalStoragePermissionGranted(getApplicationContext());
    }

    /**
     * Shifts the anchor by half the insert area toward the slot's side when opening, and back when
     * closing. For example, with offsetUpper 200 and an insert area of 48, opening a lower slot
     * scrolls to offset 176. In the opening case the last-item rule below may take over instead.
     */
    private void insertToCenterPart(RecyclerView.ViewHolder holder, boolean upperEnable) {
        CenterPartParams params = new CenterPartParams(holder);
        final int HALF_INSERT_AREA = params.insertArea / 2;

        if (upperEnable) {
            // For last content.
            if (forLastContentCenterPart(params)) {
                return;
            }
            params.offsetUpper = (mInsertIsUpper)
                    ? params.offsetUpper + HALF_INSERT_AREA
                    : params.offsetUpper - HALF_INSERT_AREA;
        } else {
            params.offsetUpper = (mInsertIsUpper)
                    ? params.offsetUpper - HALF_INSERT_AREA
                    : params.offsetUpper + HALF_INSERT_AREA;
        }

        mLayoutManager.scrollToPositionWithOffset(params.adapterPosition, params.offsetUpper);
    }

    /**
     * When the second-to-last item opens a lower slot and the list is already at its end, the view
     * scrolls to the last position at offset 0 instead of shifting.
     */
    private boolean forLastContentCenterPart(CenterPartParams params) {
        final int POSITION = params.adapterPosition;
        final int ITEM_COUNT = mAdapter.getItemCount();

        if (POSITION == ITEM_COUNT - 2 && params.scrollBottom && !mInsertIsUpper) {
            mLayoutManager.scrollToPositionWithOffset(ITEM_COUNT - 1, 0);
            return true;
        }
        return false;
    }

    private String getProjectSource() {
        return (mDataSet != null) ? mDataSet.getProject().source() : null;
    }

    /**
     * Snapshot of the anchor holder's position, edges and insert-area size, taken in the
     * coordinates of the current layout direction.
     */
    private class CenterPartParams {
        private int layoutPosition;
        private int adapterPosition;
        private int offsetUpper;
        private int offsetLower;
        private int insertArea;
        private boolean scrollBottom;

        public CenterPartParams(RecyclerView.ViewHolder holder) {
            layoutPosition = holder.getLayoutPosition();
            // Layout position 0 is mapped straight to adapter position 0; any other holder uses
            // its adapter position.
            adapterPosition = (layoutPosition == 0) ? 0 : holder.getAdapterPosition();
            if (hasSecondaryBar()) {
                getParamForVertical(holder.itemView);
            } else {
                getParamForHorizontal(holder.itemView);
            }
        }

        private void getParamForVertical(View itemView) {
            offsetUpper = itemView.getTop();
            offsetLower = itemView.getBottom();
            insertArea = getInsertAreaHeight();

            // First item's offset includes secondary layout.
            // So subtract it.
            if (layoutPosition == 0) {
                // The first item's top includes the secondary bar, so the bar height is subtracted
                // to get the offset within the list.
                offsetUpper -= getSecondaryBarHeight();
            }

            scrollBottom = !mRecyclerView.canScrollVertically(1);
        }

        private int getInsertAreaHeight() {
            // Height of the vertical insert area, 9/16 of the display's real width rounded to
            // nearest; for example, a width of 1080 gives 607.5, which rounds to 608.
            return (int) (SystemUtil.getDisplayRealSize(getApplicationContext()).right * 9.0f / 16f + .5);
        }

        private void getParamForHorizontal(View itemView) {
            if (!LayoutUtil.isRtlLayout(getApplicationContext())) {
                offsetUpper = itemView.getLeft();
                offsetLower = itemView.getRight();
                scrollBottom = !mRecyclerView.canScrollHorizontally(1);
            } else {
                // In RTL both edges are measured from the right side of the list, so the same
                // offset maths works in either direction.
                offsetUpper = mRecyclerView.getMeasuredWidth() - itemView.getRight();
                offsetLower = mRecyclerView.getMeasuredWidth() - itemView.getLeft();
                scrollBottom = !mRecyclerView.canScrollHorizontally(-1);
            }
            insertArea = getApplicationContext().getResources().
                    getDimensionPixelSize(R.dimen.insert_button_size);
            adjustOffset();
        }

        /**
         * Pulls a partly hidden anchor back into view. One whose start is off screen while
         * inserting before it moves forward by the insert area; one whose end passes the usable
         * width while inserting after it moves back.
         */
        private void adjustOffset() {
            final int OUT_NAV_BAR_DISPLAY_WIDTH = LayoutUtil.getOutNavBarDisplayWidth(getApplicationContext());

            if (offsetUpper < 0 && mInsertIsUpper) {
                offsetUpper += insertArea;
            } else if (offsetLower > OUT_NAV_BAR_DISPLAY_WIDTH && !mInsertIsUpper) {
                offsetUpper -= insertArea;
            }
        }
    }

    /**
     * Static so it does not hold the fragment; it only updates the dialog it was created with.
     */
    private static class ProgressHandler extends Handler {
        private ProgressDialog mProgressDialog;

        public ProgressHandler(ProgressDialog progressDialog) {
            mProgressDialog = progressDialog;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLER_MSG_SET_PROGRESS) {
                mProgressDialog.setProgress(msg.arg1);
            }
        }
    }

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ACTION_MODE_NONE,
            ACTION_MODE_EFFECT,
            ACTION_MODE_SELECTABLE_INSERT_PLACE,
            ACTION_MODE_SELECTABLE_INSERT_CONTENTS,
            ACTION_MODE_INSERT_RESERVATION})
    private @interface ActionMode {
    }

    /**
     * Host callbacks. The fragment calls them on load start and finish, errors, project finish or
     * deletion, action mode start and end, navigation, a declined or cancelled validation, and
     * declined tips.
     */
    public interface Listener {
        void onLoadStarted();
        void onLoadFinished();
        void onError();
        void onFinish();
        void onStartActionMode();
        void onFinishActionMode();
        void onClickNavigationIcon();
        void onValidationCanceled();
        void onInsertTipsDenied();
    }
}
