/*
 * Shows a horizontal strip of media that can be inserted at one timeline position, plus entries
 * that open the system media picker or the note editor. An AsyncTaskLoader reads the project under
 * a read lock and asks LocalContentsFinder for up to ten candidate URIs from a range of
 * neighbouring indexes. The adapter then shows them as photo or video items. A tapped candidate
 * goes straight to the parent fragment. Results from the picker or note editor are queued in
 * onActivityResult and only handled at the next onResume; picked media is first sorted and checked
 * before the parent's InsertListListener gets an InsertContainer. Every path reports the same
 * insertion index, which is computed once in create().
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.facebook.provider.FacebookDataStoreContract;
import com.velnenor.moviecreator.rmm.highlight.ContentInfo;
import com.velnenor.moviecreator.rmm.highlight.ContentsFinder;
import com.velnenor.moviecreator.rmm.highlight.impl.LocalContentsFinder;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogIntent;
import com.velnenor.moviecreator.rmm.meta.Meta;
import com.velnenor.moviecreator.rmm.meta.MetaGetterCommon;
import com.velnenor.moviecreator.rmm.project.ProjectEditor;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.util.ActionPickUtil;
import com.velnenor.moviecreator.rmm.util.ContentsCheckUtil;
import com.velnenor.moviecreator.rmm.util.MovieCreatorUtil;
import com.velnenor.moviecreator.rmm.util.PermissionChecker;
import com.velnenor.utility.app.LazyLoaderManager;
import com.velnenor.utility.app.MemoryCacheManager;
import com.velnenor.utility.app.dialog.DialogManager;
import com.velnenor.utility.util.LockProvider;
import com.velnenor.utility.util.TaskHolder;
import com.velnenor.utility.view.ClickTicker;
import com.velnenor.utility.view.Dimensions;
import com.velnenor.utility.widget.ItemClickHelper;
import com.velnenor.utility.widget.OffsetItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

/** A UI component that shows candidate of contents to be inserted. */
public class InsertListFragment
        extends Fragment
        implements LoaderManager.LoaderCallbacks {

    /** A listener that is added to parent fragment in order to get selected insert contents. */
    public interface InsertListListener {
        /**
         * Called after user selects the following contents to be inserted.
         *
         * @param targetIndex The index which contents are inserted.
         * @param insertContainer The selected contents.
         */
        void onInsertContentSelected(int targetIndex, InsertContainer insertContainer);
    }

    /**
     * Argument keys written by create() and read once in onCreate; the direct-insert flag exists
     * only here, so it always comes from the arguments.
     */
    private static final String ARG_PROJECT_ID = "insert_list:project_id";
    private static final String ARG_TARGET_INDEX = "insert_list:target_index";
    private static final String ARG_FROM_INDEX = "insert_list:from_index";
    private static final String ARG_TO_INDEX = "insert_list:to_index";
    private static final String ARG_IS_DIRECT_INSERT = "insert_list:is_direct_insert";

    /**
     * These saved-state keys hold the same strings as the argument keys; onCreate lets saved
     * values override the argument values.
     */
    private static final String KEY_PROJECT_ID = "insert_list:project_id";
    private static final String KEY_TARGET_INDEX = "insert_list:target_index";
    private static final String KEY_FROM_INDEX = "insert_list:from_index";
    private static final String KEY_TO_INDEX = "insert_list:to_index";

    /**
     * Request codes that route onActivityResult to the deferred handling in handleActivityResult.
     */
    private static final int REQUEST_PICK_MEDIA = 101;
    private static final int REQUEST_INSERT_NOTE = 102;

    /**
     * Id of the only loader; onCreateLoader, onLoadFinished and onLoaderReset act only on this id.
     */
    private static final int LOADER_AVAILABLE_CONTENTS = 101;
    /**
     * Name passed to MemoryCacheManager.getInstance for the thumbnail cache, which onDestroy
     * clears unless the activity is only changing configuration.
     */
    private static final String CACHE_NAME = "insert_list_thumbnail";

    private long mProjectId;
    /**
     * Index where new contents go, already adjusted by create() for before/after insertion; it is
     * the index handed to the parent listener.
     */
    private int mTargetIndex;
    /**
     * From and to bound the neighbourhood that the loader searches for candidates; to is -1 when
     * inserting after the last item.
     */
    private int mFromIndex;
    private int mToIndex;
    private boolean mIsDirectInsert;

    /**
     * Holds result handlers queued by onActivityResult until onResume runs them.
     */
    private TaskHolder mOnResumeTaskHolder;
    private ContentsFinder mContentsFinder;
    private MemoryCacheManager mCacheManager;
    private LazyLoaderManager mLazyLoaderManager;
    private InsertListAdapter mAdapter;
    private DialogManager mDialogManager;
    /**
     * Set in onActivityCreated and handed to the loader, which holds a read section on the project
     * while it reads.
     */
    private LockProvider mLockProvider;

    /**
     * Create new instance.
     *
     * @param projectId The ID of a project.
     * @param targetIndex The index where the contents will be inserted.
     * @param contentsCount The number of contents.
     * @param insertBefore Insert before the target index or not.
     * @param isDirectInsert Whether the insertion is direct.
     * @return An instance.
     */
    public static InsertListFragment create(long projectId, int targetIndex, int contentsCount,
            boolean insertBefore, boolean isDirectInsert) {
        // Example with contentsCount 5: targetIndex 2 inserted before gives target 2, from 1, to
        // 2; inserted after gives target 3, from 2, to 3. Inserting before index 0 gives from -1.
        int realTargetIndex = insertBefore ? targetIndex : targetIndex + 1;
        int fromIndex = (insertBefore ? (targetIndex - 1) : targetIndex);
        // Only inserting after the last item (targetIndex 4 of 5) yields to = -1; otherwise to
        // equals the real target index.
        int toIndex = (targetIndex == (contentsCount - 1)) && !insertBefore
                ? -1 : insertBefore ? targetIndex : targetIndex + 1;

        InsertListFragment fragment = new InsertListFragment();
        Bundle arguments = new Bundle();
        arguments.putLong(ARG_PROJECT_ID, projectId);
        arguments.putInt(ARG_TARGET_INDEX, realTargetIndex);
        arguments.putInt(ARG_FROM_INDEX, fromIndex);
        arguments.putInt(ARG_TO_INDEX, toIndex);
        arguments.putBoolean(ARG_IS_DIRECT_INSERT, isDirectInsert);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Dog.d("  UI").pet();

        Bundle args = getArguments();

        // Assumes the fragment was built by create(), so the arguments bundle is present.
        mProjectId = args.getLong(ARG_PROJECT_ID);
        mTargetIndex = args.getInt(ARG_TARGET_INDEX);
        mFromIndex = args.getInt(ARG_FROM_INDEX);
        mToIndex = args.getInt(ARG_TO_INDEX);
        mIsDirectInsert = args.getBoolean(ARG_IS_DIRECT_INSERT);

        mOnResumeTaskHolder = new TaskHolder();
        mContentsFinder = new LocalContentsFinder();
        MemoryCacheManager.Config config = new MemoryCacheManager.Config();
        config.setSizeInPercent(0.01f);
        // getInstance is keyed by CACHE_NAME, so instances of this fragment use the cache
        // registered under that name.
        mCacheManager = MemoryCacheManager.getInstance(getActivity(), CACHE_NAME, config);
        // Thumbnail loads go through this manager, which is paused and resumed with the fragment
        // and shut down in onDestroy.
        mLazyLoaderManager = LazyLoaderManager.Factory.newDefaultYieldingLoaderManager(
                MovieCreatorUtil.getLockProviderForImageLoader());

        // After recreation the saved values win; each read falls back to the argument value if its
        // key is absent.
        if (savedInstanceState != null) {
            mProjectId = savedInstanceState.getLong(KEY_PROJECT_ID, mProjectId);
            mTargetIndex = savedInstanceState.getInt(KEY_TARGET_INDEX, mTargetIndex);
            mFromIndex = savedInstanceState.getInt(KEY_FROM_INDEX, mFromIndex);
            mToIndex = savedInstanceState.getInt(KEY_TO_INDEX, mToIndex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Dog.d("  UI").pet();
        Dimensions.initialize(getActivity());
        // The cloned inflater is used for this layout and also handed to the adapter, so list
        // items are inflated with the dark theme too.
        Context darkThemeContext = new ContextThemeWrapper(getActivity(), R.style.Base_AppTheme_Dark);
        inflater = inflater.cloneInContext(darkThemeContext);

        View view = inflater.inflate(R.layout.fragment_insert_list, container, false);

        // Consume all touches on the root view.
        view.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        return true;
                    }
                }
        );

        RecyclerView listView = (RecyclerView) view.findViewById(android.R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        listView.setLayoutManager(layoutManager);
        OffsetItemDecoration decor = new OffsetItemDecoration(getActivity());
        decor.setOrientation(0);
        // 16dp padding before the first and after the last item, and 3dp between items.
        decor.setHeaderOffset(Dimensions.dp(16f));
        decor.setItemOffset(Dimensions.dp(3f), 0);
        decor.setFooterOffset(Dimensions.dp(16f));
        listView.addItemDecoration(decor);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setHasFixedSize(true);

        ItemClickHelper.SimpleOnItemClickListener listener =
                new ItemClickHelper.SimpleOnItemClickListener() {
                    @Override
                    public boolean onItemClick(
                            RecyclerView parent, RecyclerView.ViewHolder vh, View child) {
                        // A click is dropped, and left unconsumed, when the fragment is detached
                        // or ClickTicker.tick() returns true.
                        if (getActivity() == null || ClickTicker.tick()) {
                            return false;
                        }

                        // The project is read again on each click so the capacity check reflects
                        // its current state.
                        TimeLineProjectReader reader = new TimeLineProjectReader();
                        WritableProject project =
                                (WritableProject)reader.getProject(mProjectId, getActivity(), true);
                        if (project == null) {
                            return false;
                        }

                        // A full project shows the full-contents dialog and starts neither the
                        // picker nor an insert.
                        if (!new ProjectEditor(project).canInsert()) {
                            mDialogManager.showDialog(
                                    TimelineDialogFactory.fullContents(getActivity()), "full_contents");
                            return false;
                        }

                        int id = child.getId();
                        // The picker and note entries are told apart by view id; any other child
                        // is treated as a candidate thumbnail.
                        if (id == R.id.pick) {
                            // Show system app for pick media.
                            Intent intent = ActionPickUtil.getPhotosAndVideosPickerIntent(
                                    getActivity());
                            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

                            // The picker is told how many intervals the main track already has,
                            // under a custom extra key.
                            intent.putExtra(
                                    "extra_project_contents_count",
                                    project.mainTrackIntervals().size());
                            startActivityForResult(intent, REQUEST_PICK_MEDIA);
                        } else if (id == R.id.note) {
                            // Start notes editor.
                            Intent intent = new Intent(getActivity(),
                                    TimeLineNoteEditorActivity.class);
                            startActivityForResult(intent, REQUEST_INSERT_NOTE);
                        } else {
                            // Candidates came from the finder, so they skip the availability check
                            // and are reported at once with the direct flag set to true; a
                            // position with no item does nothing.
                            int adapterPosition = parent.getChildAdapterPosition(child);
                            InsertListItem item = mAdapter.getItemByAdapterPosition(adapterPosition);
                            if (item != null) {
                                List<Uri> uris = new ArrayList<>();
                                uris.add(item.getUri());
                                notifyInsertMedia(uris, true);
                            }
                        }

                        // Any click that reaches this point counts as handled, including one on a
                        // position with no item.
                        return true;
                    }
                };

        ItemClickHelper clickHelper = new ItemClickHelper(listener);
        clickHelper.attachToRecyclerView(listView);

        // Created here rather than in onCreate because it needs the dark-themed inflater.
        mAdapter = new InsertListAdapter(getActivity(), inflater, mLazyLoaderManager, mCacheManager);
        listView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dog.d("  UI").pet();
        // Must be set before onResume starts the loader, because onCreateLoader passes this field
        // to the loader.
        mLockProvider = LockProvider.get("projects_lock");
        mDialogManager = DialogManager.from(getChildFragmentManager());
    }

    @Override
    public void onResume() {
        super.onResume();
        Dog.d("  UI").pet();
        // Without read permission no loader starts, the lazy loader stays paused and queued
        // results stay queued for a later resume.
        if (!isReadExternalStoragePermissionGranted()) {
            return;
        }
        // initLoader reuses an existing loader with this id, so the argument bundle only matters
        // when the loader is first created.
        LoaderManager.getInstance(this).initLoader(LOADER_AVAILABLE_CONTENTS,
                AvailableContentsLoader.bundleArgs(mProjectId, mFromIndex, mToIndex, mIsDirectInsert),
                this);
        mLazyLoaderManager.resume();

        // Queued picker and note results run here, after loading has resumed, so the parent is
        // notified only while this fragment is resumed.
        mOnResumeTaskHolder.executeAll();
    }

    @Override
    public void onPause() {
        Dog.d("  UI").pet();
        mLazyLoaderManager.pause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Dog.d("  UI").pet();
        outState.putLong(KEY_PROJECT_ID, mProjectId);
        outState.putInt(KEY_TARGET_INDEX, mTargetIndex);
        outState.putInt(KEY_FROM_INDEX, mFromIndex);
        outState.putInt(KEY_TO_INDEX, mToIndex);
    }

    @Override
    public void onDestroy() {
        Dog.d("  UI").pet();
        mLazyLoaderManager.shutdown();
        // Cached thumbnails survive a rotation but are dropped when the fragment is really
        // destroyed.
        if (!getActivity().isChangingConfigurations()) {
            mCacheManager.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Dog.d("  UI")
                .arg("requestCode", requestCode)
                .arg("resultCode", resultCode)
                .msg(new DogIntent("data", data))
                .pet();
        // Both known request codes are deferred in the same way; any other code goes to the
        // superclass.
        switch (requestCode) {
            case REQUEST_PICK_MEDIA: {
                mOnResumeTaskHolder.add(new Runnable() {
                    @Override
                    public void run() {
                        handleActivityResult(requestCode, resultCode, data);
                    }
                });
                break;
            }
            case REQUEST_INSERT_NOTE : {
                mOnResumeTaskHolder.add(new Runnable() {
                    @Override
                    public void run() {
                        handleActivityResult(requestCode, resultCode, data);
                    }
                });
                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
                break;
            }
        }
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Dog.d("  UI").arg("requestCode", requestCode).pet();
        switch (requestCode) {
            case REQUEST_INSERT_NOTE : {
                // A cancelled editor or missing data inserts nothing; the note text is read from
                // the "notes_Text" extra.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String text = data.getStringExtra("notes_Text");
                    notifyInsertNote(text);
                }
                break;
            }
            case REQUEST_PICK_MEDIA :
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Picked media goes through sorting and the availability check, and is
                    // reported with the direct flag set to false.
                    dispatchInsertMedia(getUris(data), false);
                }
                break;
            default:
                break;
        }
    }

    private void dispatchInsertMedia(List<Uri> uris, boolean notifyDirectInsert) {
        // removeUnavailableUri removes failures from the list in place; if anything was removed,
        // only the error dialog is shown and nothing is inserted, even if some URIs remained.
        int removeResult = removeUnavailableUri(uris);
        if (removeResult != 0) {
            mDialogManager.showDialog(TimelineDialogFactory.swapFailure(
                    getActivity(), removeResult), "swap_failure");
        } else {
            notifyInsertMedia(uris, notifyDirectInsert);
        }
    }

    /**
     * A single data URI wins and is returned as is; otherwise each clip item is collected and then
     * sorted.
     */
    private List<Uri> getUris(Intent data) {
        Objects.requireNonNull(data);
        List<Uri> uris = new ArrayList<>();
        if (data.getData() != null) {
            uris.add(data.getData());
            return uris;
        }
        ClipData clipData = data.getClipData();
        if (clipData != null) {
            int count = clipData.getItemCount();
            for (int i = 0; i < count; i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        }

        return sortedUris(uris);
    }

    private List<Uri> sortedUris(List<Uri> uris) {
        if (uris.isEmpty()) {
            // An empty pick yields an immutable empty list.
            return Collections.emptyList();
        }
        // URIs accepted by PhotoSummaries.isItemUri are kept apart and placed after the other
        // URIs.
        List<Uri> contentUris = new ArrayList<>();
        List<Uri> externalUris = new ArrayList<>();
        for (Uri uri : uris) {
            if (FacebookDataStoreContract.PhotoSummaries.isItemUri(uri)) {
                externalUris.add(uri);
            } else {
                contentUris.add(uri);
            }
        }
        // Uri's natural order compares string forms, so these item URIs end up ordered by their
        // text.
        Collections.sort(externalUris);
        // Other URIs are ordered by dateTaken, oldest first; metadata is fetched again on each
        // comparison, so one URI may be queried several times.
        Collections.sort(contentUris, new Comparator<Uri>() {
            @Override
            public int compare(Uri lhs, Uri rhs) {
                Meta lMeta = MetaGetterCommon.getContentMeta(getActivity(), lhs);
                Meta rMeta = MetaGetterCommon.getContentMeta(getActivity(), rhs);
                // Items without metadata are placed before items that have it.
                if (lMeta == null || rMeta == null) {
                    // Both without metadata compare equal; when only the left lacks it the result
                    // is -1, placing it first.
                    return lMeta == rMeta ? 0 : (lMeta == null ? -1 : 1);
                }

                if (lMeta.dateTaken > rMeta.dateTaken) {
                    return 1;
                } else if (lMeta.dateTaken == rMeta.dateTaken) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        contentUris.addAll(externalUris);
        return contentUris;
    }

    /**
     * Returns the string resource id of the last failure seen, or 0 when every URI is usable; URIs
     * accepted by PhotoSummaries.isItemUri are never checked or removed.
     */
    private int removeUnavailableUri(List<Uri> uris) {
        Objects.requireNonNull(uris);
        List<Uri> removeList = new ArrayList<>();
        int errorMessage = 0;
        for (Uri uri : uris) {
            if (!FacebookDataStoreContract.PhotoSummaries.isItemUri(uri)) {
                // A URI that cannot be resolved to a media URI is removed with the online-contents
                // message.
                Uri mediaUri = ContentsCheckUtil.getMediaUri(getActivity(), uri);
                if (mediaUri == null) {
                    removeList.add(uri);
                    errorMessage =
                            R.string.movie_creator2_strings_dialog_text_error_online_contents_txt;
                } else {
                    ContentsFinder.Result result = verifyAvailableContent(mediaUri);
                    if (result != ContentsFinder.Result.AVAILABLE) {
                        removeList.add(uri);
                        errorMessage = getInsertErrorMessage(result);
                    }
                }
            }
        }

        // Removal happens after the loop, since changing the list while iterating over it would
        // throw.
        uris.removeAll(removeList);

        // If everything was removed and more than one URI failed, a generic message replaces the
        // last specific one. A single failed pick keeps its specific message.
        if (uris.isEmpty() && removeList.size() > 1) {
            errorMessage = R.string.movie_creator2_strings_dialog_text_error1_txt;
        }
        return errorMessage;
    }

    private ContentsFinder.Result verifyAvailableContent(Uri uri) {
        return mContentsFinder.verify(getActivity(), uri);
    }

    /**
     * Maps a failed verification to its dialog text; any result not listed, including unexpected
     * ones, gets the generic add-failed message.
     */
    private int getInsertErrorMessage(ContentsFinder.Result result) {
        int errorMessage = 0;
        switch (result) {
            case UNSUPPORTED_URI:
                errorMessage =
                        R.string.movie_creator2_strings_dialog_text_add_error_online_contents_txt;
                break;
            case UNSUPPORTED_IMAGE_RESOLUTION:
                errorMessage =
                        R.string.movie_creator2_strings_dialog_text_add_error_invalid_wrong_size_txt;
                break;
            case UNSUPPORTED_VIDEO_RESOLUTION:
                errorMessage =
                        R.string.movie_creator2_strings_dialog_text_add_error_resolution_over_fullhd_txt;
                break;
            case UNSUPPORTED_VIDEO_SHORT_DURATION:
                errorMessage = R.string.movie_creator2_strings_dialog_text_error13_txt;
                break;
            case UNSUPPORTED_FORMAT:
                errorMessage =
                        R.string.movie_creator2_strings_dialog_text_add_error_not_supported_file_txt;
                break;
            default:
                errorMessage = R.string.movie_creator2_strings_dialog_add_failed_txt;
                break;
        }
        return errorMessage;
    }

    /**
     * The parent fragment is the only receiver; if it does not implement InsertListListener, the
     * selection is dropped without notice.
     */
    private void notifyInsertMedia(List<Uri> uris, boolean notifyDirectInsert) {
        Fragment fragment = getParentFragment();
        if (fragment instanceof InsertListListener) {
            ((InsertListListener) fragment).onInsertContentSelected(
                    mTargetIndex, new InsertMediaContainer(uris, notifyDirectInsert));
        }
    }

    private void notifyInsertNote(String text) {
        Fragment fragment = getParentFragment();
        if (fragment instanceof InsertListListener) {
            ((InsertListListener) fragment).onInsertContentSelected(
                    mTargetIndex, new InsertNoteContainer(text));
        }
    }

    private boolean isReadExternalStoragePermissionGranted() {
        return PermissionChecker.isReadExternalStoragePermissionGranted(getActivity());
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        switch (id) {
            case LOADER_AVAILABLE_CONTENTS:
                AvailableContentsLoader loader =
                        new AvailableContentsLoader(getActivity(), args, mLockProvider);
                loader.forceLoad();
                return loader;
            default:
                return null;
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onLoadFinished(Loader loader, Object data) {
        switch (loader.getId()) {
            case LOADER_AVAILABLE_CONTENTS: {
                // A null result means the project was gone or full, so the list is emptied.
                if (data == null) {
                    mAdapter.clear();
                } else {
                    // The cast holds because the only loader here is AvailableContentsLoader,
                    // which returns List<Uri>.
                    List<Uri> uris = (List<Uri>)data;
                    List<InsertListItem> list = createInsertListData(uris);
                    mAdapter.sync(list);
                }
                break;
            }
        }
    }

    /**
     * Keeps input order. Each URI is tested as a supported image first, then as an MP4 video; any
     * other URI is logged and left out.
     */
    private List<InsertListItem> createInsertListData(List<Uri> uris) {
        List<InsertListItem> sortList = new ArrayList<>();

        for (Uri uri : uris) {
            if (ContentsCheckUtil.isSupportedImageFile(getActivity(), uri)) {
                sortList.add(new InsertListItem(ContentInfo.ContentType.PHOTO, uri));
                continue;
            }

            if (ContentsCheckUtil.isVideoMp4File(getActivity(), uri)) {
                sortList.add(new InsertListItem(ContentInfo.ContentType.VIDEO, uri));
                continue;
            }

            Dog.e("  UI").msg("%s has invalid file", uri).pet();
        }

        return sortList;
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Clearing on reset keeps the adapter from showing items whose data is no longer held.
        switch (loader.getId()) {
            case LOADER_AVAILABLE_CONTENTS: {
                mAdapter.clear();
                break;
            }
        }
    }

    private String getProjectSource() {
        TimeLineProjectReader reader = new TimeLineProjectReader();
        WritableProject project = (WritableProject) reader.getProject(mProjectId, getActivity(), true);
        if (project != null) {
            return project.source();
        }

        return null;
    }

    /**
     * Being static, the loader holds no reference to the fragment; it gets everything through the
     * bundle, the context and the lock.
     */
    private static class AvailableContentsLoader extends AsyncTaskLoader<List<Uri>> {

        /**
         * Keys for the loader's own bundle, built by bundleArgs and read in loadInBackground.
         */
        private static final String ARG_PROJECT_ID = "project_id";
        private static final String ARG_FROM_INDEX = "from_index";
        private static final String ARG_TO_INDEX = "to_index";
        private static final String ARG_IS_DIRECT = "is_direct";

        /**
         * Maximum number of candidates requested from the finder.
         */
        private static final int MAX_ITEM_COUNT = 10;

        private Bundle mArgs;
        private LockProvider mLockProvider;

        public static Bundle bundleArgs(long projectId, int from, int to, boolean isDirect) {
            Bundle args = new Bundle();
            args.putLong(ARG_PROJECT_ID, projectId);
            args.putInt(ARG_FROM_INDEX, from);
            args.putInt(ARG_TO_INDEX, to);
            args.putBoolean(ARG_IS_DIRECT, isDirect);

            return args;
        }

        public AvailableContentsLoader(Context context, Bundle args, LockProvider lockProvider) {
            super(context);
            mArgs = args;
            mLockProvider = lockProvider;
        }

        @Override
        public List<Uri> loadInBackground() {
            long projectId = mArgs.getLong(ARG_PROJECT_ID);
            // The read section covers both the project read and the finder query; finally ends it
            // on every return path and on exceptions.
            mLockProvider.beginReadSection(projectId);
            try {
                TimeLineProjectReader reader = new TimeLineProjectReader();
                WritableProject project =
                        (WritableProject)reader.getProject(projectId, getContext(), true);
                // Both early exits return null, which onLoadFinished turns into an empty list.
                if (project == null) {
                    Dog.e("  UI")
                            .msg("Project #%d already has been removed.", projectId)
                            .pet();
                    return null;
                }
                if (!new ProjectEditor(project).canInsert()) {
                    Dog.e("  UI")
                            .msg("Can not insert contents any more.")
                            .pet();
                    return null;
                }
                int from = mArgs.getInt(ARG_FROM_INDEX);
                int to = mArgs.getInt(ARG_TO_INDEX);
                mArgs.getBoolean(ARG_IS_DIRECT);

                LocalContentsFinder finder = new LocalContentsFinder();
                // Searches the index range from create() for at most MAX_ITEM_COUNT usable
                // contents.
                return finder.findAvailableContents(getContext(), project, from, to, MAX_ITEM_COUNT);
            } finally {
                mLockProvider.endReadSection(projectId);
            }
        }

        @Override
        protected void onStartLoading() {
            // Loader.startLoading marks the loader started before calling this, so a start forces
            // a fresh load.
            if (!isStarted()) {
                return;
            }

            forceLoad();
        }

        @Override
        public void deliverResult(List<Uri> data) {
            // A result finished while the loader is not started is discarded rather than kept; the
            // next start triggers a new load.
            if (isStarted()) {
                super.deliverResult(data);
            }
        }

        @Override
        protected void onStopLoading() {
            // Stopping, resetting or abandoning the loader each cancels any load in progress.
            cancelLoad();
        }

        @Override
        protected void onReset() {
            cancelLoad();
        }

        @Override
        protected void onAbandon() {
            cancelLoad();
        }
    }

}
