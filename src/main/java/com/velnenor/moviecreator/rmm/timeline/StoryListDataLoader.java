/*
 * Loads one page of project summaries (an offset and a limit) off the main thread and turns each
 * project into a story item with a content tag. A tag stays the same across reloads while its
 * project is unchanged, and is replaced by a fresh random one after a change. Before each load,
 * onForceLoad snapshots the current tags into Params. The background load reads that snapshot, and
 * deliverResult rebuilds the tag map from the delivered items. A content observer on the projects
 * URI is registered after every load and triggers reloads, throttled to at most one per 500 ms.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.AsyncTaskLoader;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.project.Project;
import com.velnenor.moviecreator.rmm.project.ProjectProvider;
import com.velnenor.moviecreator.rmm.project.TextInterval;
import com.velnenor.moviecreator.rmm.project.summary.ProjectSummaryReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class StoryListDataLoader
        extends AsyncTaskLoader<StoryListData> {

    private static final String ARG_OFFSET = "offset";
    private static final String ARG_LIMIT = "limit";

    private static final int THROTTLE = 500; // In milliseconds

    private final int mOffset;
    private final int mLimit;
    private final Map<Long, String> mHashTag;
    private final ContentObserver mContentObserver;
    private Params mParams;

    /**
     * Builds the constructor bundle; rejects a negative offset or a limit below 1, so a zero-sized
     * page can never be requested.
     */
    public static Bundle args(int offset, int limit) {
        if (offset < 0 || limit < 1) {
            throw new IllegalArgumentException();
        }
        Bundle extras = new Bundle();
        extras.putInt(ARG_OFFSET, offset);
        extras.putInt(ARG_LIMIT, limit);
        return extras;
    }

    /**
     * Initiates a new instance with given extras and the application context.
     * @param context The application context of this loader.
     * @param args A bundle generated with {@link #args(int, int)}.
     */
    public StoryListDataLoader(Context context, Bundle args) {
        super(context);
        mOffset = args.getInt(ARG_OFFSET);
        mLimit = args.getInt(ARG_LIMIT);
        mHashTag = new HashMap<>();
        mContentObserver = new ForceLoadContentObserver();
        setUpdateThrottle(THROTTLE);
    }

    /**
     * Copies the tag map before a load starts, so the worker never reads mHashTag while
     * main-thread callbacks change it; the lock publishes the snapshot to loadInBackground.
     */
    @Override
    protected void onForceLoad() {
        Dog.d("  UI").pet();
        Params params = new Params(new HashMap<>(mHashTag));
        synchronized (this) {
            mParams = params;
        }
        super.onForceLoad();
    }

    /**
     * The observer is unregistered before it is registered again, so repeated loads never stack
     * duplicate registrations; registering with descendants set to true also covers URIs below the
     * projects URI, such as one per project.
     */
    @Override
    public StoryListData loadInBackground() {
        Dog.d("  UI").pet();
        Params params;
        synchronized (this) {
            params = mParams;
        }
        boolean loadListeners = false;
        boolean withHidden = false;
        boolean withUnfinished = false;
        List<Project<Void, TextInterval, Void>> projects = new ProjectSummaryReader().getProjects(
                getContext(), loadListeners, withHidden, withUnfinished, mOffset, mLimit);
        ContentResolver cr = getContext().getContentResolver();
        cr.unregisterContentObserver(mContentObserver);
        cr.registerContentObserver(ProjectProvider.URI_PROJECTS, true, mContentObserver);
        return new StoryListData(createStories(projects, params.hashTag));
    }

    /**
     * Replaces the remembered tags with exactly those of the delivered page, so tags of projects
     * that left the page are dropped; a null result clears all tags.
     */
    @Override
    public void deliverResult(StoryListData story) {
        Dog.d("  UI").pet();
        mHashTag.clear();
        if (story != null) {
            for (StoryListItem item : story.getStories()) {
                mHashTag.put(item.getProjectId(), item.getContentTag());
            }
        }
        if (isStarted()) {
            super.deliverResult(story);
        }
    }

    /**
     * Every start forces a fresh query; no earlier result is redelivered from a cache.
     */
    @Override
    protected void onStartLoading() {
        Dog.d("  UI").pet();
        if (!isStarted()) {
            return;
        }
        forceLoad();
    }

    /**
     * Forgets the tag of the changed project so the next load gives it a new one. For example,
     * path segments [projects, 42] give index 0 and remove id 42. A URI without an id after
     * "projects" keeps all tags but still reloads.
     */
    private void onContentChanged(boolean selfChange, Uri uri) {
        Dog.d("  UI").arg("uri", uri).pet();
        List<String> paths = uri.getPathSegments();
        int index = paths.indexOf("projects");
        if (index > -1 && (index + 1) < paths.size() ) {
            mHashTag.remove(Long.parseLong(paths.get(index + 1)));
        }
        super.onContentChanged();
    }

    @Override
    public void onContentChanged() {
        Dog.d("  UI").pet();
        super.onContentChanged();
    }

    @Override
    protected void onStopLoading() {
        Dog.d("  UI").pet();
        cancelLoad();
    }

    @Override
    protected void onReset() {
        Dog.d("  UI").pet();
        getContext().getContentResolver().unregisterContentObserver(mContentObserver);
        onStopLoading();
    }

    @Override
    protected void onAbandon() {
        Dog.d("  UI").pet();
        onStopLoading();
    }

    /**
     * A project whose id has no remembered tag gets a random UUID string, so its item's tag
     * differs from any earlier one.
     */
    private List<StoryListItem> createStories(
            List<? extends Project> projects, Map<Long, String> hashTag) {
        List<StoryListItem> items = new ArrayList<>();
        for (Project project : projects) {
            String ht = hashTag.get(project.id());
            if (ht == null) {
                ht = UUID.randomUUID().toString();
            }
            items.add(new StoryListItem(project, ht));
        }
        return items;
    }

    /**
     * Holds the unmodifiable tag snapshot handed from onForceLoad to the background load.
     */
    private static class Params {
        private final Map<Long, String> hashTag;
        public Params(Map<Long, String> hashTag) {
            this.hashTag = Collections.unmodifiableMap(hashTag);
        }
    }

    /**
     * The handler is bound to the main looper, so onChange, and with it the edits to mHashTag, run
     * on the main thread.
     */
    private final class ForceLoadContentObserver extends ContentObserver {
        public ForceLoadContentObserver() {
            super(new Handler(Looper.getMainLooper()));
        }

        /**
         * Returning true means changes the app itself reports also reach onChange and trigger a
         * reload.
         */
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            onContentChanged(selfChange, uri);
        }
    }
}
