/*
 * Loads a timeline project snapshot off the main thread and turns its main track into scene list
 * items. Settings from the main thread (project ID, remembered content tags, effect override,
 * validation flag) are copied into a Params object in onForceLoad. loadInBackground reads that
 * object back under the same lock. Delivered scenes feed their tags back into mHashTag, so
 * unchanged scenes keep their tags across reloads. Start requests, content observer notifications
 * and effect changes each trigger reloads.
 */
package com.velnenor.moviecreator.rmm.timeline;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Observable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.AsyncTaskLoader;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.project.EffectType;
import com.velnenor.moviecreator.rmm.project.ExtensionInterval;
import com.velnenor.moviecreator.rmm.project.IntervalValidator;
import com.velnenor.moviecreator.rmm.project.ProjectEditor;
import com.velnenor.moviecreator.rmm.project.ProjectHelper;
import com.velnenor.moviecreator.rmm.project.ProjectProviderUriMatcher;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.utility.util.LockProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Async loader for scene list data.
 */
class SceneListDataLoader extends AsyncTaskLoader<SceneListData> {

    private static final String ARG_PROJECT_ID = "project_id";
    private final long mProjectId;
    /**
     * Maps interval ID to the content tag it had in the last delivered data. An entry is dropped
     * when its interval changes, and all are cleared when the effect override changes, so those
     * scenes get new tags.
     */
    private final Map<Long, String> mHashTag;
    private final ProjectProviderUriMatcher mUriMatcher = new ProjectProviderUriMatcher();
    private final LockProvider mLockProvider;
    private final ContentObserver mContentObserver;
    private boolean mIsForceLoadEnabled;
    private SceneListData mData;
    /**
     * Whether the next load runs interval validation. Delivery sets it true, while reloads caused
     * by content or effect changes set it false.
     */
    private boolean mValidate;
    private Observable<ContentObserver> mObservable;
    private EffectType mModEffect;
    /**
     * Written on the main thread and read on the loader thread, so it is always accessed while
     * holding this loader's lock.
     */
    private Params mParams;

    /**
     * Creates a new instance of SceneListDataLoder class.
     *
     * @param c the current context.
     * @param args the arguments of SceneListDataLoader.
     * @param lockProvider the lock provider.
     */
    public SceneListDataLoader(Context c, Bundle args, LockProvider lockProvider) {
        super(c);
        mProjectId = args.getLong(ARG_PROJECT_ID);
        mLockProvider = lockProvider;
        mHashTag = new HashMap<>();
        mModEffect = null;

        mContentObserver = new ForceLoadContentObserver();
    }

    /**
     * Creates a bundle.
     *
     * @param projectId the ID of project.
     * @return a bundle.
     */
    public static Bundle args(long projectId) {
        Bundle args = new Bundle();
        args.putLong(ARG_PROJECT_ID, projectId);
        return args;
    }

    @Override
    protected void onForceLoad() {
        Dog.d("  UI").pet();
        // The tag map is copied so later main-thread edits cannot change what a running load sees.
        Params params = new Params(mProjectId, new HashMap<>(mHashTag), mModEffect, mValidate);
        synchronized (this) {
            mParams = params;
        }
        super.onForceLoad();
    }

    @Override
    public SceneListData loadInBackground() {
        Params params;
        synchronized (this) {
            params = mParams;
        }
        // Holds the project's read section for the whole load; the finally block releases it even
        // on the early null return or an exception.
        mLockProvider.beginReadSection(params.projectId);
        try {
            TimeLineProjectReader reader = new TimeLineProjectReader();
            WritableProject snapshot = (WritableProject) reader.getProject(params.projectId,
                    getContext(), true);
            if (snapshot == null) {
                return null;
            }
            // Read before the override is applied, so the name reflects the stored effects rather
            // than modEffect.
            String effect = ProjectHelper.getCommonEffectName(snapshot);
            IntervalValidator.UpdateInterval status = IntervalValidator.checkIntervals(
                    getContext(), (params.validate ? snapshot : null));
            if (params.modEffect != null) {
                ProjectEditor.changeEffects(snapshot.mainTrackIntervals(), params.modEffect);
            }

            List<SceneListItem> scenes = createScenes(snapshot, params.hashTag);
            return new SceneListData(snapshot, status, effect, params.modEffect != null, scenes);
        } finally {
            mLockProvider.endReadSection(params.projectId);
        }
    }

    @Override
    public void deliverResult(SceneListData data) {
        Dog.d("  UI").pet();
        // Remembers each delivered scene's tag so the next load can reuse it. Null data leaves the
        // map empty, so every scene gets a new tag.
        mData = data;
        mHashTag.clear();
        if (mData != null) {
            for (SceneListItem item :mData.getScenes()) {
                mHashTag.put(item.getIntervalId(), item.getContentTag());
            }
        }
        mValidate = true;
        // While stopped, the data is only kept in mData and is shown again by deliverRetainResult
        // on the next start.
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        Dog.d("  UI").pet();
        if (!isStarted()) {
            return;
        }

        // Cached data is shown at once, without a status, before any reload.
        deliverRetainResult();

        // Reloads when nothing was loaded yet, reloading is forced, or content changed while
        // stopped. A cached result with the force flag off and no pending change is reused as is.
        if (mData == null || mIsForceLoadEnabled || takeContentChanged()) {
            mValidate = true;
            forceLoad();
        }
    }

    private void onContentChanged(boolean selfChange, Uri uri) {
        Dog.d("  UI").arg("uri", uri).pet();
        // 11 is the uri match code for a single interval
        if (mUriMatcher.match(uri) == 11) {
            // The last path segment is the interval ID. Dropping its tag makes createScenes give
            // that scene a fresh random tag on the reload, which skips validation.
            long updateIntervalId = Long.parseLong(uri.getLastPathSegment());
            mHashTag.remove(updateIntervalId);
        }
        if (isStarted()) {
            mValidate = false;
            forceLoad();
        } else {
            // While stopped the change is only recorded, so the next start reloads.
            onContentChanged();
        }
    }

    @Override
    protected void onStopLoading() {
        Dog.d("  UI").pet();
    }

    @Override
    protected void onReset() {
        Dog.d("  UI").pet();
        setObservable(null);
        cancelLoad();
    }

    @Override
    protected void onAbandon() {
        Dog.d("  UI").pet();
        setObservable(null);
        cancelLoad();
    }


    /**
     * Rebuilds the cached data with a null status, so both isValid and isInvalid report false
     * until a new load validates it. Does nothing before the first load.
     */
    public void deliverRetainResult() {
        Dog.d("  UI").pet();
        if (mData != null) {
            mData = new SceneListData(mData.getProject(), null,
                    mData.getEffectName(), mData.isEffectOverridden(), mData.getScenes());
            if (isStarted()) {
                super.deliverResult(mData);
            }
        }
    }

    /**
     * Set content observer.
     *
     * @param observable the content observer.
     */
    public void setObservable(Observable<ContentObserver> observable) {
        // Passing the same observable is a no-op. Otherwise the old observable is detached before
        // the new one is attached, and null only detaches.
        if (mObservable == observable) {
            return;
        }
        if (mObservable != null) {
            mObservable.unregisterObserver(mContentObserver);
        }
        mObservable = observable;
        if (mObservable != null) {
            mObservable.registerObserver(mContentObserver);
        }
    }

    /**
     * Gets the content observer.
     *
     * @return the content observer.
     */
    public Observable<ContentObserver> getObservable() {
        return mObservable;
    }

    /**
     * Set effect data.
     *
     * @param modEffect effect data.
     */
    public void modEffect(EffectType modEffect) {
        // Compared by reference, so passing the current EffectType again is ignored.
        if (mModEffect == modEffect) {
            return;
        }
        // All tags are dropped, so every scene gets a new tag. While stopped, the effect is only
        // stored and is used by the next load.
        mHashTag.clear();
        mModEffect = modEffect;
        if (isStarted()) {
            mValidate = false;
            forceLoad();
        }
    }

    /**
     * Set force load flag.
     *
     * @param enable true for force load.
     */
    public void setForceLoadEnabled(boolean enable) {
        // When true, each onStartLoading reloads even with cached data.
        mIsForceLoadEnabled = enable;
    }

    /**
     * Builds one item per main track interval in track order. Each item reuses the remembered tag
     * for its ID, or gets a random UUID string when none exists. Extension intervals get item type
     * 4; the others get the default type.
     */
    private List<SceneListItem> createScenes(
            WritableProject snapshot, Map<Long, String> hashTag) {
        List<SceneListItem> result = new ArrayList<>();

        for (VisualIntervalBase interval
                : snapshot.mainTrackIntervals()) {
            String tag = hashTag.get(interval.id());
            if (tag == null) {
                tag = UUID.randomUUID().toString();
            }
            if (interval instanceof ExtensionInterval) {
                result.add(new SceneListItem(snapshot, interval, tag, 4));
            } else {
                result.add(new SceneListItem(snapshot, interval, tag));
            }
        }
        return result;
    }

    /**
     * Immutable settings for one load; the tag map is wrapped read-only over the copy made in
     * onForceLoad.
     */
    private static class Params {
        private final long projectId;
        private final Map<Long, String> hashTag;
        private final EffectType modEffect;
        private final boolean validate;

        public Params(long projectId, Map<Long, String> hashTag, EffectType modEffect,
                      boolean validate) {
            this.projectId = projectId;
            this.validate = validate;
            this.hashTag = Collections.unmodifiableMap(hashTag);
            this.modEffect = modEffect;
        }
    }

    private final class ForceLoadContentObserver extends ContentObserver {

        public ForceLoadContentObserver() {
            // Notifications are dispatched on the main looper, so onContentChanged updates
            // mHashTag and mValidate on the main thread, like the loader's other callbacks.
            super(new Handler(Looper.getMainLooper()));
        }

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
