/*
 * Pages video and image rows out of the device media store, newest taken first, and merges them
 * into one result that the loader delivers to the UI in growing steps. onForceLoad snapshots the
 * query arguments and the previous result into Params. loadInBackground then fetches a first page
 * of each kind and hands the rest to a single-thread executor, which keeps fetching further pages
 * while the loader is started. Each step publishes only items no older than every unfinished
 * stream has reached, and fills the rest from the previous result so the shown list does not
 * shrink mid-load. Results reach the main thread through a Handler and are kept in mData.
 */
package com.velnenor.moviecreator.rmm.contentpicker;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.ReflectiveMediaColumns;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.saver.CapabilityUtil;
import com.velnenor.moviecreator.rmm.util.BitmapUtil;
import com.velnenor.moviecreator.rmm.util.PermissionChecker;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.utility.database.OptCursor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.NavigableSet;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loader whose result is a Data holding a combined photo-and-video list and a video-only list. The
 * instance's monitor is locked by onForceLoad, loadInBackground and onStartLoading. It is also the
 * wait/notify point that pauses the incremental task while the loader is stopped.
 */
class ContentListDataLoader extends AsyncTaskLoader<ContentListDataLoader.Data> {

    private static final String ARG_SELECTION = "content_list_loader:selection";
    private static final String ARG_SELECTION_ARGS = "content_list_loader:selection_args";
    /**
     * Rows whose isprivate is NULL count as not private, since the != comparison alone yields NULL
     * for them and would drop them.
     */
    private static final String NOT_PRIVATE =
            "( isprivate != 1 OR isprivate IS NULL )";
    /** Filter DRM Content */
    private static final String MEDIA_SELECTION_NOT_DRM =
            "( " + ReflectiveMediaColumns.IS_DRM + " != 1 OR "
            + ReflectiveMediaColumns.IS_DRM + " IS NULL )";
    /** Filter based on the allowed video resolution */
    private static final int ALLOWED_VIDEO_WIDTH = CapabilityUtil.getAllowedVideoWidth();
    /**
     * Accepts a video when one side is at most ALLOWED_VIDEO_WIDTH and the other at most 1088, in
     * either orientation, and rejects rows with missing or zero size. If the allowed width were
     * 1920, 1920x1080 and 1080x1920 would pass while 3840x2160 fails. The string is built once at
     * class initialization.
     */
    private static final String MEDIA_SELECTION_RESOLUTION =
            "(( width <= " + ALLOWED_VIDEO_WIDTH +
            " AND height <= 1088 ) OR ( height <= " + ALLOWED_VIDEO_WIDTH +
            " AND width <= 1088 )) AND width > 0 AND height > 0";
    /** Filter out captures saved by Cinema Pro app. */
    private static final String MEDIA_SELECTION_REMOVE_CINEMA_PRO =
        "( _data not like '"
                + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                .toString() + "/XPERIA/CINEMA_PRO/%')";
    /** Filter out Screenshots taken by Game enhancer app */
    private static final String MEDIA_SELECTION_REMOVE_GE_SCREENSHOT =
        "( _data not like '"
                + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
                + "/ScreenShots/GameEnhancer/%')";
    /** Filter out burst screenshots */
    private static final String MEDIA_SELECTION_REMOVE_GE_SCREENSHOT_BURST =
        "( _data not like '"
                + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                + "/XPERIA/BURST/Screenshot_%')";

    /**
     * The Bundle built by args(); it is read again on every forceLoad.
     */
    private final Bundle mArgs;

    /**
     * First page size per media kind, fetched synchronously in loadInBackground; the incremental
     * task starts its offsets here.
     */
    private static final int LOADING_LIMIT_INITIAL = 100;
    /**
     * Page size for each further fetch by the incremental task, so offsets run 100, 300, 500 and
     * so on.
     */
    private static final int LOADING_LIMIT_EACH = 200;
    private static final int LOADING_LIMIT_FB = 200;

    /**
     * Last result passed to deliverResult. It is redelivered on start, serves as the cache source
     * for the next load, and is set to null on reset.
     */
    private Data mData = new Data();
    /**
     * Written on the main thread in onForceLoad and read in loadInBackground, both under the
     * loader's lock, so the worker sees the latest snapshot.
     */
    private Params mParams;
    /**
     * Posts incremental results from the executor thread to the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Created lazily in onStartLoading and shut down in onReset. Being single-threaded, it runs at
     * most one incremental task at a time; later submissions queue behind it.
     */
    private ExecutorService mIncrementalLoadingExecutor;
    /**
     * Handle on the incremental task so onCancelLoad can interrupt it.
     */
    private Future mFutureLoadingTask;

    public ContentListDataLoader(Context context, Bundle args) {
        super(context);
        mArgs = args;
    }

    /**
     * Builds arguments that restrict rows to the given MIME types and to non-private rows, binding
     * the types as selection arguments. For two types the selection reads "mime_type IN(?,?) AND (
     * isprivate != 1 OR isprivate IS NULL )". With null or no types the Bundle is empty.
     */
    public static Bundle args(final String... mimeTypes) {
        final Bundle args = new Bundle();

        if (mimeTypes != null && mimeTypes.length != 0) {
            // One "?" per type, so the placeholder count matches selectionArgs.
            final String[] placeHolders = new String[mimeTypes.length];
            Arrays.fill(placeHolders, "?");
            final String selection = MediaStore.MediaColumns.MIME_TYPE
                    + " IN(" + TextUtils.join(",", placeHolders) + ")"
                    + " AND " + NOT_PRIVATE;
            args.putString(ARG_SELECTION, selection);
            args.putStringArray(ARG_SELECTION_ARGS, mimeTypes);
        }

        return args;
    }

    @Override
    protected void onForceLoad() {
        Dog.d("  UI", DogFood.trc());

        // An abandoned or reset loader gets no snapshot, and super.onForceLoad is not called, so
        // no background load starts.
        if (isAbandoned() || isReset()) {
            return;
        }

        // Captures mData as it stands now, so cached items later come from the result shown before
        // this load began.
        final Params params = new Params(mArgs, mData);
        synchronized (this) {
            mParams = params;
        }

        super.onForceLoad();
    }

    @Override
    public Data loadInBackground() {
        Dog.d("  UI", DogFood.trc());
        final Params params;
        synchronized (this) {
            params = mParams;
        }

        // Without read permission the load ends with an empty result and no incremental task is
        // queued.
        if (!PermissionChecker.isReadExternalStoragePermissionGranted(getContext())) {
            return new Data();
        }

        List<ContentListDataItem> videoItems = new ArrayList<>();
        List<ContentListDataItem> photoItems = new ArrayList<>();

        final List<ContentListDataItem> videoItemsTemp;
        final List<ContentListDataItem> photoItemsTemp;
        final LinkedList<ContentListDataItem> videoBuf;
        final LinkedList<ContentListDataItem> photoBuf;

        // Set by the query methods once a page comes back short. They are shared with the
        // incremental task, which reads and updates them on its own thread.
        final AtomicBoolean outVideoLoadDone = new AtomicBoolean(false);
        final AtomicBoolean outPhotoLoadDone = new AtomicBoolean(false);
        // Both first queries start at offset 0 and ask for 100 rows, newest first.
        videoItemsTemp = getVideoContentListItems(params, LOADING_LIMIT_INITIAL, 0, outVideoLoadDone);
        photoItemsTemp = getImageContentListItems(params, LOADING_LIMIT_INITIAL, 0, outPhotoLoadDone);
        // Buffers hold fetched items not yet published; addItems drains them from the front.
        videoBuf = new LinkedList<>(videoItemsTemp);
        photoBuf = new LinkedList<>(photoItemsTemp);

        // Suppose the video buffer ends at taken date 500 and the photo buffer at 300, and neither
        // stream is finished. The deadline is 500, so all buffered videos move, but photos dated
        // 300 to 499 stay buffered, because an unfetched video could still fall between them.
        long deadline = getDeadline(videoBuf, outVideoLoadDone, photoBuf, outPhotoLoadDone);
        final ContentListDataItem videoLast = addItems(deadline, videoBuf, videoItems);
        final ContentListDataItem photoLast = addItems(deadline, photoBuf, photoItems);

        // Photos are appended before videos; the two are not merged by date here.
        final Data data = new Data();
        data.mOnDeviceData.addAll(photoItems);
        data.mOnDeviceData.addAll(videoItems);
        data.mVideoData.addAll(videoItems);

        // While either stream is unfinished, the fresh lists cover only the newest items, so older
        // ones are taken from the previous result.
        if (!outVideoLoadDone.get() || !outPhotoLoadDone.get()) {
            addCachedDataForLocalContents(params, videoLast, photoLast, data);
        }

        // Later pages are fetched only when the loader is still started and this load wasn't
        // canceled.
        if (isStarted() && !isLoadInBackgroundCanceled()) {
            if (!outVideoLoadDone.get() || !outPhotoLoadDone.get()) {
                // The task captures params, the buffers, the done flags and the cumulative
                // videoItems and photoItems lists. From here on, only the executor thread changes
                // them.
                mFutureLoadingTask = mIncrementalLoadingExecutor.submit(
                        new Runnable() {
                            // Next rows to fetch; the first 100 of each kind were loaded above.
                            private int videoOffset = LOADING_LIMIT_INITIAL;
                            private int photoOffset = LOADING_LIMIT_INITIAL;

                            @Override
                            public void run() {
                                // Ends when interrupted by onCancelLoad or by onReset's
                                // shutdownNow, or once both streams have reported a short page.
                                while (!Thread.currentThread().isInterrupted()) {
                                    if (outVideoLoadDone.get() && outPhotoLoadDone.get()) {
                                        break;
                                    }
                                    // Blocks while the loader is stopped; onStartLoading's
                                    // notifyAll wakes it, and an interrupt while waiting ends the
                                    // task.
                                    synchronized (ContentListDataLoader.this) {
                                        try {
                                            while (!isStarted()) {
                                                ContentListDataLoader.this.wait();
                                            }
                                        } catch (InterruptedException e) {
                                            break;
                                        }
                                    }

                                    // Each pass fetches 200 more rows of every unfinished kind and
                                    // advances that offset by 200, even when fewer rows came back.
                                    if (!outVideoLoadDone.get()) {
                                        final List<ContentListDataItem> appended =
                                                getVideoContentListItems(
                                                        params, LOADING_LIMIT_EACH, videoOffset, outVideoLoadDone);
                                        videoOffset += LOADING_LIMIT_EACH;
                                        videoBuf.addAll(appended);
                                    }
                                    if (!outPhotoLoadDone.get()) {
                                        final List<ContentListDataItem> appended =
                                                getImageContentListItems(
                                                        params, LOADING_LIMIT_EACH, photoOffset, outPhotoLoadDone);
                                        photoOffset += LOADING_LIMIT_EACH;
                                        photoBuf.addAll(appended);
                                    }
                                    // Uses the same deadline rule as the first page. Once both
                                    // flags are set, the deadline is Long.MIN_VALUE and every
                                    // remaining buffered item is published.
                                    long deadline = getDeadline(videoBuf, outVideoLoadDone, photoBuf, outPhotoLoadDone);
                                    final ContentListDataItem videoLast = addItems(deadline, videoBuf, videoItems);
                                    final ContentListDataItem photoLast = addItems(deadline, photoBuf, photoItems);
                                    // Once both streams are complete, the fresh result is whole
                                    // and no cached items are added.
                                    final boolean allDone =
                                            outVideoLoadDone.get() && outPhotoLoadDone.get();
                                    // Each dispatch sends the whole cumulative lists, not just the
                                    // items added in this pass.
                                    dispatchOnIncrementalResultAvailable(
                                            params, videoItems, allDone ? null : videoLast,
                                            photoItems, allDone ? null : photoLast);
                                }
                            }
                        });
            }
        }

        return data;
    }

    /**
     * Moves items from the front of a newest-first buffer into the target list while their taken
     * date is at or after the deadline, stopping at the first older one. It returns the last item
     * moved, or null when none moved. With deadline 500 and a buffer dated 700, 500, 400, the
     * first two move and the 500 item is returned.
     */
    private ContentListDataItem addItems(long deadline,
                                         LinkedList<ContentListDataItem> from,
                                         List<ContentListDataItem> to) {
        ContentListDataItem last = null;
        for (final Iterator<ContentListDataItem> i = from.iterator(); i.hasNext();) {
            final ContentListDataItem item = i.next();
            if (item.getTakenDate() >= deadline) {
                to.add(item);
                i.remove();
                last = item;
            } else {
                break;
            }
        }
        return last;
    }

    /**
     * Returns the later of the two buffers' oldest taken dates. Only streams that are unfinished
     * and have buffered items count; any other stream contributes Long.MIN_VALUE.
     */
    private long getDeadline(LinkedList<ContentListDataItem> videoBuf, AtomicBoolean outVideoLoadDone,
            LinkedList<ContentListDataItem> photoBuf, AtomicBoolean outPhotoLoadDone) {
        long videoLastDate = Long.MIN_VALUE;
        if (!videoBuf.isEmpty() && !outVideoLoadDone.get()) {
            videoLastDate = videoBuf.getLast().getTakenDate();
        }
        long photoLastDate = Long.MIN_VALUE;
        if (!photoBuf.isEmpty() && !outPhotoLoadDone.get()) {
            photoLastDate = photoBuf.getLast().getTakenDate();
        }
        return Math.max(videoLastDate, photoLastDate);
    }
    @Override
    protected synchronized void onStartLoading() {
        Dog.d("  UI", DogFood.trc());

        if (!isStarted()) {
            return;
        }

        // Redelivers the last result at once, so a restarted view shows it without waiting for a
        // new load.
        if (mData != null) {
            deliverResult(mData);
        }
        notifyAll();
        // After onReset the executor is null, so a later start builds a new one.
        if (mIncrementalLoadingExecutor == null) {
            mIncrementalLoadingExecutor = Executors.newSingleThreadExecutor();
        }
    }

    @Override
    protected boolean onCancelLoad() {
        // cancel(true) interrupts the executor thread, which ends the loop at its next check or
        // breaks out of wait.
        if (mFutureLoadingTask != null) {
            mFutureLoadingTask.cancel(true);
        }
        return super.onCancelLoad();
    }

    /**
     * Used by incremental dispatches; applies the same cache rules as the first page.
     */
    private void addCachedData(Params params,
                               ContentListDataItem videoLast,
                               ContentListDataItem photoLast,
                               Data outData) {
        addCachedDataForLocalContents(params, videoLast, photoLast, outData);
    }

    /**
     * Appends items from the previous result that sort strictly after the last freshly published
     * item in ContentListItemComparator's order. The TreeSet also drops entries the comparator
     * treats as equal.
     */
    private void addCachedDataForLocalContents(Params params,
                                               ContentListDataItem videoLast,
                                               ContentListDataItem photoLast,
                                               Data outData) {
        NavigableSet<ContentListDataItem> cachedPhotos
                = new TreeSet<>(new ContentListItemComparator());
        NavigableSet<ContentListDataItem> cachedVideos
                = new TreeSet<>(new ContentListItemComparator());
        // With neither last item there is no cut point, so nothing is added to the combined list.
        if (photoLast != null || videoLast != null) {
            cachedPhotos.addAll(params.data.mOnDeviceData);
            // The cut uses whichever last item has the older date. For example, photoLast dated
            // 800 and videoLast dated 600 cut at the video item; on equal dates the photo item is
            // used.
            if (photoLast != null && videoLast == null) {
                cachedPhotos = cachedPhotos.tailSet(photoLast, false);
            } else if (photoLast == null) {
                cachedPhotos = cachedPhotos.tailSet(videoLast, false);
            } else if (photoLast.getTakenDate() > videoLast.getTakenDate()) {
                cachedPhotos = cachedPhotos.tailSet(videoLast, false);
            } else {
                cachedPhotos = cachedPhotos.tailSet(photoLast, false);
            }
            outData.mOnDeviceData.addAll(cachedPhotos);
        }

        // The video-only list is cut only at videoLast; with no fresh videos published, nothing is
        // added to it.
        if (videoLast != null) {
            cachedVideos.addAll(params.data.mVideoData);
            cachedVideos = cachedVideos.tailSet(videoLast, false);
            outData.mVideoData.addAll(cachedVideos);
        }
    }

    /**
     * Called from the executor thread. Builds a full result from the cumulative lists plus cached
     * items and posts it to the main thread. Nothing is sent when the loader is stopped or the
     * combined list is empty.
     */
    private void dispatchOnIncrementalResultAvailable(final Params params,
                                                      final List<ContentListDataItem> videoItems,
                                                      final ContentListDataItem videoLast,
                                                      final List<ContentListDataItem> photoItems,
                                                      final ContentListDataItem photoLast) {
        if (!isStarted()) {
            return;
        }
        // A new Data each time, with its own lists, so a result already delivered is not changed
        // under the UI.
        final Data result = new Data();
        if (photoItems != null) {
            result.mOnDeviceData.addAll(photoItems);
        }

        if (videoItems != null) {
            result.mOnDeviceData.addAll(videoItems);
            result.mVideoData.addAll(videoItems);
        }
        addCachedData(params, videoLast, photoLast, result);

        if (result.getOnDeviceData().isEmpty()) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread because the loader may have stopped between
                // post and run.
                if (isStarted()) {
                    deliverResult(result);
                }
            }
        });
    }

    @Override
    public void deliverResult(Data data) {
        // mData is updated even while stopped, so the next onStartLoading redelivers the newest
        // result.
        Dog.d("  UI", DogFood.arg("data", data));
        mData = data;
        if (isStarted() && data != null) {
            super.deliverResult(mData);
        }
    }

    @Override
    public void onContentChanged() {
        Dog.d("  UI", DogFood.trc());
        super.onContentChanged();
    }

    @Override
    protected void onStopLoading() {
        Dog.d("  UI", DogFood.trc());
    }

    @Override
    protected void onReset() {
        Dog.d("  UI", DogFood.trc());
        // Cancels first, so the incremental task is interrupted before the executor is dropped.
        cancelLoad();
        if (mIncrementalLoadingExecutor != null) {
            // shutdownNow also interrupts a running task and discards any queued one.
            mIncrementalLoadingExecutor.shutdownNow();
            mIncrementalLoadingExecutor = null;
        }
        mData = null;
    }

    /**
     * Latest stored result, or null after reset.
     */
    public Data getData() {
        return mData;
    }

    /**
     * Queries one page of videos, newest taken first, filtered by DRM, resolution, minimum
     * duration, the caller's selection and the path rules. Sets outEndReached when the page is
     * short or the query returns no cursor.
     */
    private List<ContentListDataItem> getVideoContentListItems(final Params params,
            final int limit, final int offset, final AtomicBoolean outEndReached) {
        final ContentResolver cr = getContext().getContentResolver();
        final List<ContentListDataItem> result = new ArrayList<>();
        OptCursor cursor;
        int requiredVideoDurationInAllTheme;
        // Retry while the theme database is locked
        while (true) {
            try {
                // Only videos at least this long are offered.
                requiredVideoDurationInAllTheme = HighlightThemeSelector
                        .getRequiredVideoDurationInAllTheme(getContext());
                break;
            } catch (SQLiteDatabaseLockedException e) {
                Dog.a("  UI").exc(e).pet();
            }
        }
        Uri videoMediaFilesColumn;
        // Above Android Q the video table is queried; otherwise the shared files table.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            videoMediaFilesColumn = MediaStore.Video.Media.getContentUri("external");
        } else {
            videoMediaFilesColumn = MediaStore.Files.getContentUri("external");
        }

        final String[] projection = {
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DATE_TAKEN
        };
        // LIMIT and OFFSET are appended to the sort clause to page the query. The _ID tiebreak
        // keeps rows with equal dates in a fixed order, so pages neither repeat nor skip them.
        final String sortOrder =
                MediaStore.Video.Media.DATE_TAKEN + " DESC " + ","
                + MediaStore.Video.Media._ID + " DESC"
                + " LIMIT " + limit + " OFFSET " + offset;
        // The DRM clause is included only when the column exists; with null, concatenateWhere
        // yields just the resolution clause.
        final boolean isDrmColumnAvailable =
                ReflectiveMediaColumns.isColumnAvailable(getContext(), videoMediaFilesColumn,
                        ReflectiveMediaColumns.IS_DRM);
        final String selection = DatabaseUtils.concatenateWhere(
                isDrmColumnAvailable ? MEDIA_SELECTION_NOT_DRM : null, MEDIA_SELECTION_RESOLUTION) +
                " AND duration >= " + requiredVideoDurationInAllTheme +
                " AND " + params.selection +
                " AND " + MEDIA_SELECTION_REMOVE_GE_SCREENSHOT +
                " AND " + MEDIA_SELECTION_REMOVE_GE_SCREENSHOT_BURST;

        String finalSelection;
        if (SystemUtil.isCinemaProApplicationInstalled(getContext())) {
            finalSelection = selection + " AND " + MEDIA_SELECTION_REMOVE_CINEMA_PRO;
        } else {
            finalSelection = selection;
        }

        try (Cursor cursor1 = cr.query(videoMediaFilesColumn, projection, finalSelection,
                                       params.selectionArgs, sortOrder)) {
            if (cursor1 == null) {
                outEndReached.set(true);
                return result;
            }
            cursor = new OptCursor(cursor1);


        // A page with fewer rows than asked is the last. A limit of 200 with 137 rows marks the
        // end; exactly 200 rows leaves it open, and the next, possibly empty, page closes it.
        outEndReached.set(limit > cursor.getCount());
        Uri videoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        while (cursor.moveToNext()) {
            final long id = cursor.getLong(0);
            final long takenDate = cursor.optLong(1);

            // Items use the video content URI with the row id, whichever table was queried.
            final Uri contentUri = ContentUris.withAppendedId(videoUri, id);
            final String mimeType = MediaStore.Video.Media.CONTENT_TYPE;
            // Videos carry no rotation here.
            final int rotation = 0;
            result.add(new ContentListDataItem(contentUri, mimeType, rotation, takenDate));
        }

        cursor.close();
        }

        return result;
    }

    /**
     * Queries one page of images, newest taken first, filtered by the caller's selection and the
     * path rules; marks outEndReached the same way as the video query.
     */
    private List<ContentListDataItem> getImageContentListItems(final Params params,
            final int limit, final int offset, final AtomicBoolean outEndReached) {
        final ContentResolver cr = getContext().getContentResolver();
        final List<ContentListDataItem> result = new ArrayList<>();
        OptCursor cursor;

        final Uri imageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.WIDTH,
                MediaStore.Images.Media.HEIGHT
        };
        final String sortOrder =
                MediaStore.Images.Media.DATE_TAKEN + " DESC " + ","
                + MediaStore.Images.Media._ID + " DESC"
                + " LIMIT " + limit + " OFFSET " + offset;

        final String selection =
                params.selection +
                " AND " + MEDIA_SELECTION_REMOVE_GE_SCREENSHOT +
                " AND " + MEDIA_SELECTION_REMOVE_GE_SCREENSHOT_BURST;

        String finalSelection;
        if (SystemUtil.isCinemaProApplicationInstalled(getContext())) {
            finalSelection = selection + " AND " + MEDIA_SELECTION_REMOVE_CINEMA_PRO;
        } else {
            finalSelection = selection;
        }

        try (Cursor cursorTemp = cr.query(imageUri, projection, finalSelection,
                                          params.selectionArgs, sortOrder)) {
            if (cursorTemp == null) {
                outEndReached.set(true);
                return result;
            }
            cursor = new OptCursor(cursorTemp);
            // The end check counts raw rows before any are skipped below, so offsets stay aligned
            // with the database.
            outEndReached.set(limit > cursor.getCount());

            while (cursor.moveToNext()) {
                final long id = cursor.getLong(0);
                final Uri contentUri = ContentUris.withAppendedId(imageUri, id);
                int width  = cursor.optInt(3);
                int height = cursor.optInt(4);
                // Rows without a stored size are measured from the file, and are dropped when it
                // can't be measured or has no area.
                if (width <= 0 || height <= 0) {
                    final Rect imageSize = BitmapUtil.getImageRect(cr, contentUri);
                    if (imageSize == null || imageSize.width() <= 0 || imageSize.height() <= 0) {
                        continue;
                    }
                }
                // The orientation column becomes the item's rotation.
                final int degree = cursor.optInt(1);
                final long takenDate = cursor.optLong(2);

                final String mimeType = MediaStore.Images.Media.CONTENT_TYPE;
                result.add(new ContentListDataItem(contentUri, mimeType, degree, takenDate));
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Snapshot taken on each forceLoad: the caller's selection and arguments, plus the result
     * shown at that time, which is used for cache filling.
     */
    private static class Params {
        private final String selection;
        private final String[] selectionArgs;
        private final Data data;

        public Params(Bundle args, Data data) {
            this.selection = args.getString(ARG_SELECTION);
            this.selectionArgs = args.getStringArray(ARG_SELECTION_ARGS);
            this.data = data;
        }
    }

    /**
     * Result handed to the UI: mOnDeviceData holds photos and videos, mVideoData videos only.
     */
    public static final class Data {
        /**
         * Each error getter returns the negation of its flag, so a flag left at its default of
         * false makes that getter return true.
         */
        private boolean mIsNetworkAvailable;
        private boolean mIsFbLoggedIn;
        private boolean mHasFbPermission;
        private List<ContentListDataItem> mOnDeviceData = new ArrayList<>();
        private List<ContentListDataItem> mVideoData = new ArrayList<>();

        public List<ContentListDataItem> getOnDeviceData() {
            return mOnDeviceData;
        }

        public List<ContentListDataItem> getVideoData() {
            return mVideoData;
        }

        public boolean hasNetworkError() {
            return !mIsNetworkAvailable;
        }

        public boolean hasFbLoginError() {
            return !mIsFbLoggedIn;
        }

        public boolean hasFbPermissionError() {
            return !mHasFbPermission;
        }
    }
}
