/*
 * Shows a panel for inserting one photo, video or note into a project at a target index taken from
 * the fragment arguments. On every resume a single worker thread loads the project and either
 * shows the "full" layout or the normal layout filled with up to ten candidate content URIs. All
 * UI changes from the worker go back through a Handler that exists only between onCreateView and
 * onDestroyView. Taps on candidates or on the picker and notes buttons pass through the
 * mAllowToExecute flag, so one insert action runs at a time. Inserts run on the same executor and
 * end in dispatchInsertContentsFinished, which either reports success or shows a failure dialog
 * whose result closes the flow. Analytics events go through TrackingUtil at each step.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.rmm.highlight.ContentsFinder;
import com.velnenor.moviecreator.rmm.highlight.impl.LocalContentsFinder;
import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.EditableProject;
import com.velnenor.moviecreator.rmm.project.EditableProjectDbReader;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.ui.DialogHelper;
import com.velnenor.moviecreator.rmm.ui.dialog.OnDialogResultListener;
import com.velnenor.moviecreator.rmm.util.ActionPickUtil;
import com.velnenor.moviecreator.rmm.util.ContentsCheckUtil;
import com.velnenor.moviecreator.rmm.util.ExceptionHandler;
import com.velnenor.moviecreator.rmm.util.LayoutUtil;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tile insert fragment.
 */
public class TimeLineTileInsertFragment extends Fragment implements View.OnClickListener,
        TimeLineTileInsertView.OnItemClickListener, OnDialogResultListener {

    /**
     * Listener for progress and completion of inserting contents.
     */
    public interface TileInsertFragmentListener {
        /**
         * Called when item view is start progressing.
         */
        void onProgressStart();

        /**
         * Called when item view is finish progressing.
         */
        void onInsertContentsFinished(int resultCode, boolean toInsertForGACount);
    }

    /**
     * Default value when to get integer.
     */
    private static final int DEFAULT_INDEX = -1;

    /**
     * Key which is used by {@link #setArguments(android.os.Bundle)} like a bundle.
     * Value is <code>long</code> type and it indicates project id.
     */
    private static final String KEY_PROJECT_ID = "key_project_id";

    /**
     * Key which is used by {@link #setArguments(android.os.Bundle)} like a bundle.
     * Value is <code>int</code> type and it indicates target index to insert.
     */
    private static final String KEY_TARGET_INDEX = "key_target_index";

    /**
     * Key which is used by {@link #setArguments(android.os.Bundle)} like a bundle.
     * Value is <code>int</code> type and it indicates from index.
     */
    private static final String KEY_FROM_INDEX = "key_from_index";

    /**
     * Key which is used by {@link #setArguments(android.os.Bundle)} like a bundle.
     * Value is <code>int</code> type and it indicates to index.
     */
    private static final String KEY_TO_INDEX = "key_to_index";

    /**
     * Count of threads in an executor service.
     */
    private static final int THREAD_COUNT = 1;

    /**
     * ID of the request of choosing photos and/or videos.
     */
    private static final int REQUEST_PICK_PHOTOS_OR_VIDEOS = 101;

    /**
     * ID of the request of sending notes.
     */
    private static final int REQUEST_INSERT_NOTES = 102;

    /**
     * ID of the request of confirm to insert failure item.
     */
    private static final int REQUEST_CONFIRM_INSERT_FAILURE = 201;

    /**
     * Used as the log tag and as the tag handed to DialogHelper in onResume.
     */
    private static final String TAG = TimeLineTileInsertFragment.class.getSimpleName();

    /**
     * Upper bound on the number of candidate URIs requested from the contents finder in
     * findAvailableContents.
     */
    private static final int MAX_ITEM_COUNT = 10;

    /**
     * Survives view recreation because the fragment is retained and initContentsLayoutIfNeeded
     * only creates it when null; it is fully released and nulled only in onDestroy.
     */
    private TimeLineTileInsertAdapter mAdapter;
    /**
     * Looked up again from the newly inflated normal layout on every onCreateView, so it always
     * belongs to the current view hierarchy.
     */
    private TimeLineTileInsertView mListView;
    /**
     * Created lazily with one thread, so candidate lookups and inserts run one after another in
     * submission order. It is shut down and nulled in onDestroyView, and the next
     * getExecutorService call builds a fresh one.
     */
    private ExecutorService mExecutorService;
    /**
     * Bound to the thread that runs onCreateView. Every read and write happens under the
     * fragment's monitor, so postMainThread on a worker thread sees either a live handler or null,
     * and with null the posted work is dropped.
     */
    private Handler mHandler;
    /**
     * Used both to list candidate URIs and to verify each URI before it is inserted.
     */
    private LocalContentsFinder mContentsFinder;
    /**
     * Exists only between onResume and onPause; dispatchInsertContentsFailed checks for null, so a
     * failure that completes while paused shows no dialog.
     */
    private DialogHelper mDialogHelper;
    /**
     * Application context taken once in onCreate, so it outlives the activity; this matters
     * because the fragment instance is retained.
     */
    private Context mContext;
    /** {@link LinearLayout} of full. */
    private LinearLayout mFullLayout;
    /** {@link LinearLayout} of normal. */
    private LinearLayout mNormalLayout;
    /** {@link LinearLayout} of container. */
    private LinearLayout mContainer;
    /** Flag which has normal view added. */
    private boolean mAddedNormalView;
    /**
     * a atomic boolean to allow execute operation.
     */
    private AtomicBoolean mAllowToExecute = new AtomicBoolean();
    /**
     * a value to check if this fragment is first show.
     */
    private boolean isFirstShow = false;

    /**
     * Get instance of {@link TimeLineTileInsertFragment}.
     *
     * @param projectId     id of the target project.
     * @param targetIndex   target index to insert into project.
     * @param fromIndex     Index of start position in the time line.
     * @param toIndex       Index of end position in the time line.
     * @return Created {@link TimeLineTileInsertFragment} instance.
     */
    public static TimeLineTileInsertFragment getInstance(
            long projectId, int targetIndex, int fromIndex, int toIndex) {
        // The arguments are stored in a Bundle and read later on worker threads. For example,
        // getInstance(7, 3, 2, 5) inserts into project 7 starting at index 3 and passes 2 and 5 to
        // the contents finder as the range bounds.
        TimeLineTileInsertFragment fragment = new TimeLineTileInsertFragment();
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_PROJECT_ID, projectId);
        bundle.putInt(KEY_TARGET_INDEX, targetIndex);
        bundle.putInt(KEY_FROM_INDEX, fromIndex);
        bundle.putInt(KEY_TO_INDEX, toIndex);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onCreate() is called.");
        super.onCreate(savedInstanceState);
        // Worker tasks use this context instead of calling getActivity(), which is tied to the
        // current activity instance.
        mContext = getActivity().getApplicationContext();
        mContentsFinder = new LocalContentsFinder();
        // Because the instance is retained, onCreate and onDestroy run once across configuration
        // changes while the view callbacks repeat. This is why mAdapter and mAddedNormalView carry
        // over a rotation.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onCreateView() is called.");
        // Created under the same lock that postMainThread and onDestroyView use, so the worker
        // never posts to a half-set handler.
        synchronized (this) {
            mHandler = new Handler();
        }

        View v = inflater.inflate(R.layout.time_line_tile_insert_panel, container, false);
        mContainer = (LinearLayout) v.findViewById(R.id.layout_container);

        // Both alternative layouts are inflated without a parent; showFullContentsLayout and
        // showThumbnailLayout attach only one of them to mContainer at a time.
        mFullLayout = (LinearLayout) inflater.inflate(
                R.layout.time_line_tile_insert_panel_full_layout, null);
        mNormalLayout = (LinearLayout) inflater.inflate(
                R.layout.time_line_tile_insert_panel_normal_layout, null);

        // After recreation with the normal layout already showing, the new normal layout must be
        // attached here. showThumbnailLayout would skip it, because mAddedNormalView is already
        // true.
        if (mAddedNormalView) {
            mContainer.removeAllViewsInLayout();
            mContainer.addView(mNormalLayout);
        }

        // The list and both buttons are wired on the normal layout even while it is detached, so
        // they work as soon as showThumbnailLayout adds it.
        initContentsLayoutIfNeeded(mNormalLayout);
        View photoVideoButton = mNormalLayout.findViewById(R.id.insert_photo_video_button);
        View notesButton = mNormalLayout.findViewById(R.id.insert_notes_button);
        photoVideoButton.setOnClickListener(this);
        notesButton.setOnClickListener(this);

        // Redraws from the retained adapter, so a recreated view shows the candidates found
        // before.
        mListView.reloadAllViews();
        // Enables actions for each new view, which also releases a lock left over from the
        // previous view.
        mAllowToExecute.set(true);
        return v;
    }

    @Override
    public void setArguments(Bundle args) {
        LogUtil.logD(TAG, "setArguments() is called.");
        super.setArguments(args);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onViewCreated() is called.");
        super.onViewCreated(view, savedInstanceState);
        // Runs after the view exists so that the animator can target mContainer.
        startSlideInAnimationIfNeeded();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogUtil.logD(TAG, "onActivityCreated() is called.");
        super.onActivityCreated(savedInstanceState);
        // Read by the first findAvailableContents run, which clears it in either branch. The
        // "can't insert" event is therefore sent at most once per activity creation.
        isFirstShow = true;
    }

    @Override
    public void onResume() {
        LogUtil.logD(TAG, "onResume() is called.");
        super.onResume();
        // Each resume creates a new helper bound to the current fragment manager, and onPause
        // drops it, so dialogs are only shown while resumed.
        mDialogHelper = new DialogHelper(mContext, getFragmentManager(), TAG);
        mDialogHelper.setOnDialogResultListener(this);
        // Runs on every resume, including the return from the picker or note editor, so the layout
        // and candidates match the current project.
        findAvailableContents();
    }

    @Override
    public void onPause() {
        LogUtil.logD(TAG, "onPause() is called.");
        super.onPause();
        mDialogHelper.setOnDialogResultListener(null);
        mDialogHelper = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LogUtil.logD(TAG, "onSaveInstanceState() is called.");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroyView() {
        LogUtil.logD(TAG, "onDestroyView() is called.");
        synchronized (this) {
            // Pending posts are removed and the handler is nulled under the lock, so worker
            // results that arrive later are silently discarded by postMainThread.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // shutdownNow interrupts a running task and discards queued ones; a later
        // getExecutorService call starts a new pool.
        shutDownExecutorService();

        // The adapter outlives the view, so only a partial release happens here; releaseAll
        // follows in onDestroy.
        mAdapter.releaseIncompleteContents();
        // Started before super.onDestroyView while mContainer is still referenced.
        startSlideOutAnimationIfNeeded();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LogUtil.logD(TAG, "onDestroy() is called.");
        // Reached only when the retained fragment is finally destroyed, not on configuration
        // changes.
        mAdapter.releaseAll();
        mAdapter = null;
        mListView.setAdapter(null);
        super.onDestroy();
    }

    private void startSlideInAnimationIfNeeded() {
        // The container slides only on tablets or in landscape; otherwise it appears without
        // animation.
        if (isTablet() || isLandscape()) {
            Animator animator = AnimatorInflater.loadAnimator(
                    getActivity(), R.animator.time_line_tile_insert_container_slide_in);
            animator.setTarget(mContainer);
            animator.start();
        }
    }

    private void startSlideOutAnimationIfNeeded() {
        if (isTablet() || isLandscape()) {
            Animator animator = AnimatorInflater.loadAnimator(
                    getActivity(), R.animator.time_line_tile_insert_container_slide_out);
            animator.setTarget(mContainer);
            animator.start();
        }
    }

    /**
     * Called on each onCreateView. It reuses the existing adapter when there is one, so candidates
     * are kept across recreation.
     */
    private void initContentsLayoutIfNeeded(View view) {
        mListView = (TimeLineTileInsertView) view.findViewById(R.id.tile_insert_thumbnail_view);
        mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mListView.setOnItemClickListener(this);
        mListView.setSmoothScrollingEnabled(false);

        if (mAdapter == null) {
            mAdapter = new TimeLineTileInsertAdapter(mContext);
        }

        mListView.setAdapter(mAdapter);
        // Sends the "can Insert" open event each time a view is built, even when the project later
        // turns out to be full.
        sendOpenInsertForGA();
    }

    private void findAvailableContents() {
        final Bundle bundle = getArguments();
        // Fails fast on the main thread; worker tasks later read the same bundle without checking
        // it.
        if (bundle == null) {
            throw new IllegalArgumentException("setArgument() is not called.");
        }
        ExecutorService executorService = getExecutorService();
        executorService.execute(ExceptionHandler.createRunnable(new Runnable() {

            @Override
            public void run() {
                // A missing id yields -1 (DEFAULT_INDEX), which getProject is expected to resolve
                // to null.
                long projectId = bundle.getLong(KEY_PROJECT_ID, DEFAULT_INDEX);
                Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> project =
                        getProject(projectId);
                if (project == null) {
                    LogUtil.logW(TAG, "Project is null.");
                } else {
                    EditableProject editableProject = (EditableProject) project;
                    // When the project is full, the full layout replaces the list and no candidate
                    // search runs.
                    if (!editableProject.canInsert()) {
                        LogUtil.logD(TAG, "Can not insert more contents.");
                        showFullContentsLayout();
                        if (isFirstShow) {
                            sendCanNotInsertForGA();
                            isFirstShow = false;
                        }
                    } else {
                        // Clearing the flag here too means the "can't insert" event is only sent
                        // when the very first lookup finds the project full.
                        isFirstShow = false;
                        showThumbnailLayout();
                        // Missing range bounds default to -1 and are passed to the finder
                        // unchanged.
                        int fromIndex = bundle.getInt(KEY_FROM_INDEX, DEFAULT_INDEX);
                        int toIndex = bundle.getInt(KEY_TO_INDEX, DEFAULT_INDEX);
                        List<Uri> contentsList = mContentsFinder.findAvailableContents(
                                mContext, project, fromIndex, toIndex, MAX_ITEM_COUNT);
                        // The layout switch and the list update are separate posts to the same
                        // handler, so the normal layout is attached before the list is refilled.
                        updateAllContentsListIfNeeded(contentsList);
                        // For example, four found URIs produce the label "candidates count = 4".
                        String valueLabel = "candidates count = " + contentsList.size();
                        sendInsertCandidatesForGA(valueLabel);
                    }
                }
            }
        }));
    }

    private void showFullContentsLayout() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Sets the flag to false so that a later showThumbnailLayout swaps the normal
                // layout back in.
                mContainer.removeAllViewsInLayout();
                mContainer.addView(mFullLayout);
                mAddedNormalView = false;
            }
        };
        postMainThread(runnable);
    }

    private void showThumbnailLayout() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The guard stops repeated resumes from rebuilding the container when the normal
                // layout is already attached.
                if (!mAddedNormalView) {
                    mContainer.removeAllViewsInLayout();
                    mContainer.addView(mNormalLayout);
                    mAddedNormalView = true;
                }
            }
        };
        postMainThread(runnable);
    }

    private void updateAllContentsListIfNeeded(final List<Uri> contentsList) {
        Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread. It is skipped once the adapter has been released in
                    // onDestroy, or when the found list matches the current one.
                    if (needToUpdateContentsList(contentsList) && mAdapter != null) {
                        mAdapter.updateAllContentsList(contentsList);
                        mListView.reloadAllViews();
                        // Each list change returns the view to its starting edge.
                        resetScrollPosition();
                    }
                }
        };
        postMainThread(runnable);
    }

    private boolean needToUpdateContentsList(List<Uri> contentsList) {
        boolean result = false;
        if (mAdapter != null) {
            List<Uri> adapterContentsList = mAdapter.getContentsUriList();
            // List.equals compares element by element in order, so the same URIs in a different
            // order still count as a change.
            if (!adapterContentsList.equals(contentsList)) {
                result = true;
            }
        }
        return result;
    }

    private void resetScrollPosition() {
        mListView.post(new Runnable() {
            @Override
            public void run() {
                // In right-to-left layouts the list starts at the right edge, so the scroll goes
                // FOCUS_RIGHT.
                if (LayoutUtil.isRtlLayout(mContext)) {
                    mListView.fullScroll(View.FOCUS_RIGHT);
                } else {
                    mListView.fullScroll(View.FOCUS_LEFT);
                }
            }
        });
    }

    /**
     * Synchronized on the fragment, the same monitor that guards mHandler in onCreateView and
     * onDestroyView.
     */
    private synchronized void postMainThread(Runnable runnable) {
        if (mHandler != null) {
            mHandler.post(runnable);
        }
    }

    /**
     * Creates the pool on demand, which also covers the case after onDestroyView nulled it.
     */
    private ExecutorService getExecutorService() {
        if (mExecutorService == null) {
            mExecutorService = Executors.newFixedThreadPool(THREAD_COUNT);
        }
        return mExecutorService;
    }

    private void shutDownExecutorService() {
        // The null check and the isShutdown check make repeated calls harmless.
        if ((mExecutorService != null) && !mExecutorService.isShutdown()) {
            mExecutorService.shutdownNow();
            mExecutorService = null;
        }
    }

    @SuppressWarnings("unchecked")
    private Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> getProject(
            long projectId) {
        Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> project = null;
        // A new reader is made on each call, so every task fetches the project afresh rather than
        // sharing one instance.
        EditableProjectDbReader accessor = new EditableProjectDbReader();
        project = accessor.getProject(projectId, mContext, true);
        return project;
    }

    @Override
    public synchronized void onClick(View v) {
        // The flag is cleared before dispatch and stays false until onActivityResult or a failure
        // branch sets it again. Unknown view ids restore it at once.
        if (mAllowToExecute.get()) {
            mAllowToExecute.set(false);
            int viewId = v.getId();
            switch (viewId) {
                case R.id.insert_photo_video_button:
                    dispatchPhotoVideoItemClicked();
                    break;
                case R.id.insert_notes_button:
                    dispatchNotesItemClicked();
                    break;
                default:
                    mAllowToExecute.set(true);
                    LogUtil.logD(TAG, "No operation.");
                    break;
            }
        }
    }

    @Override
    public void onDialogResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Dismissing the failure dialog ends the insert flow with a failed notification.
            case REQUEST_CONFIRM_INSERT_FAILURE:
                notifyInsertContentsFinished(false);
                break;
            default:
                // Do nothing.
                break;
        }
    }

    private void dispatchPhotoVideoItemClicked() {
        // When no picker can be launched, a dialog is shown and actions are re-enabled, since no
        // activity result will arrive.
        if (ActionPickUtil.canLaunchPhotoAndVideoPicker(mContext.getApplicationContext())) {
            Intent photosAndVideosPickerIntent =
                    ActionPickUtil.getPhotosAndVideosPickerIntent();
            // Multiple selection is disabled, so the result carries one URI, which
            // onActivityResult reads with getData.
            photosAndVideosPickerIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
            startActivityForResult(photosAndVideosPickerIntent,
                    REQUEST_PICK_PHOTOS_OR_VIDEOS);
        } else {
            mDialogHelper.showActivationPickerFailureDialog();
            mAllowToExecute.set(true);
        }
    }

    private void dispatchNotesItemClicked() {
        // The note editor returns its text in the "notes_Text" extra, which onActivityResult
        // reads.
        Intent intent = new Intent(mContext, TimeLineNoteEditorActivity.class);
        startActivityForResult(intent, REQUEST_INSERT_NOTES);
    }

    private boolean isTablet() {
        return SystemUtil.isTablet(mContext);
    }

    private boolean isLandscape() {
        return SystemUtil.isLandScape(mContext);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Actions are re-enabled for every request and result code, so cancelling the picker or
        // editor never leaves the buttons locked.
        mAllowToExecute.set(true);
        switch (requestCode) {
            case REQUEST_PICK_PHOTOS_OR_VIDEOS:
                if ((resultCode == Activity.RESULT_OK) && (data != null)) {
                    Uri uri = data.getData();
                    insertNewPhotoVideoContent(uri, false);
                } else {
                    sendInsertCancelForGA();
                }
                break;
            case REQUEST_INSERT_NOTES:
                if ((resultCode == Activity.RESULT_OK) && (data != null)) {
                    // insertNewComment ignores null or empty text, but the "Done" event is still
                    // sent.
                    String text = data.getStringExtra("notes_Text");
                    insertNewComment(text);
                    sendEventToInsertNotesForGA("Done");
                } else {
                    sendEventToInsertNotesForGA("Cancel");
                }
                break;
            default:
                // Do nothing.
                break;
        }
    }

    @Override
    public synchronized void onItemClick(View view, int position) {
        // For a candidate tap, the flag stays false until the worker's finally block in
        // insertNewPhotoVideoContents.
        if (mAllowToExecute.get()) {
            mAllowToExecute.set(false);
            Uri uri = (Uri) mAdapter.getItem(position);
            insertNewPhotoVideoContent(uri, true);
        }
    }

    private void insertNewPhotoVideoContent(Uri contentUri, boolean fromList) {
        // Reached when, for example, the picker returns RESULT_OK with data that has no URI.
        if (contentUri == null) {
            LogUtil.logD(TAG, "Uri is null.");
            mAllowToExecute.set(true);
        } else {
            // The single URI is wrapped in a list so that candidate taps and picker results share
            // the batch insert path.
            List<Uri> contentUris = new ArrayList<Uri>();
            contentUris.add(contentUri);
            insertNewPhotoVideoContents(contentUris, fromList);
        }
    }

    private void insertNewPhotoVideoContents(final List<Uri> contentUris,
            final boolean fromList) {
        LogUtil.logD(TAG, "insertNewContents() is called. Count = "
                + contentUris.size());
        // Progress is reported before the task is queued, so it starts even while earlier work is
        // still running.
        notifyProgressStart();
        final Bundle bundle = getArguments();
        ExecutorService executorService = getExecutorService();
        executorService.execute(ExceptionHandler.createRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    long projectId = bundle.getLong(KEY_PROJECT_ID, DEFAULT_INDEX);
                    EditableProject project = (EditableProject) getProject(projectId);
                    // Counts URIs that were skipped as unverified or of an unknown type.
                    int errorCount = 0;

                    if (project == null) {
                        LogUtil.logD(TAG, "Project is null.");
                        dispatchInsertContentsFinished(false,
                                R.string.movie_creator2_strings_dialog_text_error1_txt);
                    } else {
                        // The loop and the final all-failed check both use the converted list's
                        // size, not the original count.
                        List<Uri> mediaContentUris = ContentsCheckUtil.getMediaUris(
                                mContext, contentUris);
                        // The target index only advances after a successful insert. For example,
                        // with target 3 and three URIs of which the second is unsupported, the
                        // first goes to 3 and the third to 4.
                        int targetIndex = bundle.getInt(KEY_TARGET_INDEX, 0);
                        for (Uri uri : mediaContentUris) {
                            // Check whether can insert contents or not.
                            if (!project.canInsert()) {
                                LogUtil.logD(TAG, "Can not insert any contents more.");
                                dispatchInsertContentsFinished(false, R.string.
                                    movie_creator2_strings_movie_cover_page_view_story_cannot_insert_more_txt);
                                return;
                            }

                            ContentsFinder.Result result =
                                    mContentsFinder.verify(mContext, uri);
                            // Only verified URIs continue; they are then inserted as MP4 video or
                            // JPEG photo, and any other type counts as an error.
                            if (result != ContentsFinder.Result.AVAILABLE) {
                                LogUtil.logD(TAG,
                                        "Unsupported content. Result = " + result
                                        + " Uri = " + uri);
                                errorCount++;
                                continue;
                            } else if (ContentsCheckUtil.isVideoMp4File(mContext, uri)) {
                                project.insertVideoContent(mContext, uri, targetIndex);
                                sendEventToInsertVideoForGA(fromList);
                            } else if (ContentsCheckUtil.isImageJpegFile(mContext, uri)) {
                                // Insert content.
                                project.insertPhotoContent(mContext, uri, targetIndex);
                                sendEventToInsertPhotoForGA(fromList);
                            } else {
                                LogUtil.logD(TAG, "Content is invalid. Uri = " + uri);
                                errorCount++;
                                continue;
                            }
                            targetIndex++;
                        }
                        // When inserting all of contents is failed.
                        if (errorCount == mediaContentUris.size()) {
                            // An empty media list also lands here, because 0 errors equals size 0.
                            // One success among three URIs (2 errors) reports success.
                            LogUtil.logD(TAG, "Can not insert all contents.");
                            dispatchInsertContentsFinished(false,
                                    R.string.movie_creator2_strings_dialog_text_error1_txt);
                        } else {
                            dispatchInsertContentsFinished(true, DEFAULT_INDEX);
                        }
                    }
                } finally {
                    // Runs on success, on failure, on the early return and on exceptions, so a
                    // candidate tap never leaves actions disabled.
                    mAllowToExecute.set(true);
                }
            }
        }));
    }

    private void insertNewComment(final String text) {
        LogUtil.logD(TAG, "insertNewComments is called. Text = " + text);

        // Empty text returns before any progress notification or worker task.
        if (TextUtils.isEmpty(text)) {
            LogUtil.logD(TAG, "Notes is null or empty.");
            return;
        }

        notifyProgressStart();

        final Bundle bundle = getArguments();
        ExecutorService executorService = getExecutorService();
        executorService.execute(ExceptionHandler.createRunnable(new Runnable() {
            @Override
            public void run() {
                long projectId = bundle.getLong(KEY_PROJECT_ID, DEFAULT_INDEX);
                EditableProject project = (EditableProject) getProject(projectId);

                if (project == null) {
                    LogUtil.logD(TAG, "Project is null.");
                    dispatchInsertContentsFinished(false,
                            R.string.movie_creator2_strings_dialog_text_error1_txt);
                } else if (!project.canInsert()) {
                    LogUtil.logD(TAG, "Can not insert any contents more.");
                    dispatchInsertContentsFinished(false, R.string.
                        movie_creator2_strings_movie_cover_page_view_story_cannot_insert_more_txt);
                } else {
                    // The note goes to the single target index, defaulting to 0 when the argument
                    // is missing.
                    int targetIndex = bundle.getInt(KEY_TARGET_INDEX, 0);
                    project.insertTextContent(mContext, text, targetIndex);
                    dispatchInsertContentsFinished(true, DEFAULT_INDEX);
                }
            }
        }));
    }

    /**
     * Builds the outcome on the worker thread and runs it on the handler's thread. If the view was
     * destroyed first, the outcome is dropped.
     */
    private void dispatchInsertContentsFinished(boolean success, final int errorMessageId) {
        Runnable runnable = null;
        if (success) {
            runnable = new Runnable() {
                @Override
                public void run() {
                    LogUtil.logD(TAG, "To insert contents is succeed.");
                    dispatchInsertContentsSucceeded();
                }
            };
        } else {
            runnable = new Runnable() {
                @Override
                public void run() {
                    LogUtil.logD(TAG, "To insert contents is failed.");
                    dispatchInsertContentsFailed(errorMessageId);
                }
            };
        }
        postMainThread(runnable);
    }

    private void dispatchInsertContentsSucceeded() {
        notifyInsertContentsFinished(true);
    }

    private void dispatchInsertContentsFailed(int messageId) {
        // With no helper (the fragment is paused), no dialog appears, so onDialogResult never ends
        // this failed flow.
        if (mDialogHelper != null) {
            mDialogHelper.showInsertContentsFailureDialog(REQUEST_CONFIRM_INSERT_FAILURE,
                    messageId);
        }
    }

    private void notifyInsertContentsFinished(boolean success) {
    }

    private void notifyProgressStart() {
    }

    /**
     * fromList chooses the "Candidates" label for list taps and the "Picker" label for picker
     * results.
     */
    private void sendEventToInsertVideoForGA(boolean fromList) {
        if (fromList) {
            TrackingUtil.sendEvent("Insert", "Video from Candidates", null, 0L);
        } else {
            TrackingUtil.sendEvent("Insert", "Video from Picker", null, 0L);
        }
    }

    /**
     * Same label scheme as for video, for JPEG photos.
     */
    private void sendEventToInsertPhotoForGA(boolean fromList) {
        if (fromList) {
            TrackingUtil.sendEvent("Insert", "Photo from Candidates", null, 0L);
        } else {
            TrackingUtil.sendEvent("Insert", "Photo from Picker", null, 0L);
        }
    }

    /**
     * The label is "Done" or "Cancel", depending on the editor's result.
     */
    private void sendEventToInsertNotesForGA(String actionLabel) {
        TrackingUtil.sendEvent("Insert", "Notes", actionLabel, 0L);
    }

    private void sendInsertCancelForGA() {
        TrackingUtil.sendEvent("Insert", "Picker cancel", null, 0L);
    }

    /**
     * The label carries the candidate count built in findAvailableContents.
     */
    private void sendInsertCandidatesForGA(String valueLabel) {
        TrackingUtil.sendEvent("Insert", "Candidates", valueLabel, 0L);
    }

    /**
     * Sent only on the first lookup after activity creation that finds the project full.
     */
    private void sendCanNotInsertForGA() {
        TrackingUtil.sendEvent("Insert", "Open", "can't insert because contents max", 0L);
    }

    private void sendOpenInsertForGA() {
        TrackingUtil.sendEvent("Insert", "Open", "can Insert", 0L);
    }
}
