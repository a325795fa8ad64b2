/*
 * Loads one project by id, checks that its main-track photo and video files and its background
 * music can still be found, and repairs what is broken on a background thread. validate() runs
 * checkIntervals() on the calling thread and, only if the returned UpdateInterval is not valid,
 * hands it to UpdateIntervalTask, which relinks, removes or replaces intervals and reports through
 * OnRemoveProgressListener. mTask is the only shared mutable state; it is set and cleared inside
 * synchronized methods, and starting a new task always cancels the previous one. Static helpers
 * also record a content hash and size on intervals, and the task matches candidate files against a
 * stored hash when relinking.
 */
package com.velnenor.moviecreator.rmm.project;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.Section;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.SectionMusic;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.ThemeDbAccessor;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.project.summary.ProjectSummary;
import com.velnenor.moviecreator.rmm.project.summary.ProjectSummaryReader;
import com.velnenor.moviecreator.rmm.util.ContentsCheckUtil;
import com.velnenor.moviecreator.rmm.util.DatabaseUtil;
import com.velnenor.moviecreator.rmm.util.FileUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * Check all intervals are valid.
 * If invalid intervals are existed, call remove process.
 */
public class IntervalValidator {

    /**
     * Kept for the background task and for the content resolver lookups in checkIntervals().
     */
    private final Context mContext;
    /**
     * Null when the reader finds no project for the id; validate() then reports the project as
     * deleted.
     */
    private final WritableProject mProject;

    /**
     * The task currently running, or null; read and written only under this object's lock.
     */
    private UpdateIntervalTask mTask;

    /**
     * For check isValid validate.
     */
    public static class UpdateInterval {
        /**
         * Check photo/video intervals.
         */
        public List<Integer> invalidContents;

        /**
         * Check whether bgm interval or music of theme is valid.
         * If isUpdatedTheme is true, invalidBgms always be false.
         */
        public boolean invalidBgms;

        /**
         * True if the theme of the project has to be updated from its legacy bgm.
         * If isUpdatedTheme is true, invalidBgms always be false.
         */
        public boolean isUpdatedTheme;

        /**
         * Constructor with all parameters.
         * @param invalidContentIndices invalid contents indices
         * @param invalidBgms true, if bgm interval is invalid. False, if exist. It also false, if exist only one.
         * @param isUpdatedTheme true, if theme was updated.
         */
        public UpdateInterval(List<Integer> invalidContentIndices, boolean invalidBgms, boolean isUpdatedTheme) {
            // Stores the caller's list reference itself, so the task later reads exactly the
            // indices that checkIntervals() collected.
            this.invalidContents = invalidContentIndices;
            this.invalidBgms = invalidBgms;
            this.isUpdatedTheme = isUpdatedTheme;
        }

        /**
         * Check validate.
         * @return true if valid.
         */
        public boolean isValid() {
            // A pending theme update alone makes the result invalid, so validate() still starts
            // the task, for example for a project with no broken contents whose legacy music maps
            // to a theme.
            return invalidContents.isEmpty() && !invalidBgms && !isUpdatedTheme;
        }
    }

    /**
     * Constructor.
     * @param context A context.
     * @param projectId Taget of the check.
     */
    public IntervalValidator(Context context, long projectId) {
        mContext = context;
        // The cast assumes the reader returns a WritableProject for this call.
        mProject = (WritableProject) new WritableProjectDbReader().getProject(projectId, context, true);
    }

    /**
     * Check all intervals valid.
     * @param listener progress caller.
     */
    public void validate(OnRemoveProgressListener listener) {
        // A project that can no longer be read is reported the same way as one removed by the
        // repair task.
        if (mProject == null) {
            listener.onDeleted();
            return;
        }
        // Runs synchronously and may edit the project, since checkIntervals() can reset
        // non-content music to the preset.
        UpdateInterval updateableIntervals = checkIntervals(mContext, mProject);

        if (updateableIntervals.isValid()) {
            // Nothing was modified, and the second flag reports that every interval is fine.
            listener.onCompleted(false, true);
        } else {
            // Only reached when at least one content index is invalid, the music is invalid, or a
            // theme update is needed.
            startValidation(updateableIntervals, listener);
        }
    }

    /**
     * Cancel the validation task.
     */
    public void cancel() {
        cancelTask();
    }

    /**
     * Cancel the existing task if one exists.
     */
    private synchronized void cancelTask() {
        // cancel(true) may interrupt the background thread; the listener then receives
        // onCanceled() through onCancelled().
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
    }

    /**
     * Call validation task.
     * @param indices update intervals
     * @param listener progress caller
     */
    private synchronized void startValidation(UpdateInterval indices, OnRemoveProgressListener listener) {
        // Guarantees that at most one repair task runs for this validator.
        cancelTask();

        // The theme flag is passed separately so the task can suppress progress callbacks on the
        // theme path.
        mTask = new UpdateIntervalTask(mContext, mProject, indices, listener, indices.isUpdatedTheme);
        // AsyncTask requires execute() to be called from the main thread, so validate() must be
        // called there too.
        mTask.execute((Void) null);
    }

    /**
     * Check all intervals are valid.
     *
     * @return Invalid intervals; video/photo contents and bgm.
     */
    public UpdateInterval checkIntervals() {
        // Uses the project loaded in the constructor, which may be null.
        return checkIntervals(mContext, mProject);
    }

    /**
     * Check all intervals are valid.
     *
     * @param context A context.
     * @param project The target project.
     * @return Invalid intervals; video/photo contents and bgm.
     */
    public static UpdateInterval checkIntervals(Context context, WritableProject project) {
        List<Integer> invalidContentIndices = new ArrayList<>();
        // A missing project yields an empty, valid result rather than an error.
        if (project == null) {
            return new UpdateInterval(invalidContentIndices, false, false);
        }
        ContentResolver resolver = context.getContentResolver();

        // check photo/video intervals
        List<VisualIntervalBase> mainTrackIntervals = project.mainTrackIntervals();
        // Indices are positions in the main track at check time; the task later uses them with
        // get(index), so the track must not change between the check and the task.
        for (int i = 0, size = mainTrackIntervals.size(); i < size; i++) {
            VisualIntervalBase base = mainTrackIntervals.get(i);
            // Only ContentInterval entries carry a content URI to check; others never appear in
            // the invalid list.
            if (!(base instanceof ContentInterval)) {
                continue;
            }

            String contentUri = ((ContentInterval) base).contentUri;
            // An empty URI counts as broken, exactly like a URI whose file the resolver cannot
            // find.
            if (!TextUtils.isEmpty(contentUri)) {
                if (!DatabaseUtil.checkFileExists(resolver, Uri.parse(contentUri))) {
                    invalidContentIndices.add(i);
                }
            } else {
                invalidContentIndices.add(i);
            }
        }

        // check a theme of project exists.
        boolean isUpdatedTheme = false;
        boolean invalidBgms = false;
        // When a legacy theme update applies, the music intervals are not checked at all, so
        // invalidBgms stays false.
        boolean needToUpdateTheme = needToUpdateTheme(context, project);
        if (needToUpdateTheme) {
            isUpdatedTheme = true;
        } else {
            List<BgmInterval> bgmIntervals = project.bgmIntervals();
            // A project with no music is treated as having invalid music.
            if (bgmIntervals.size() == 0) {
                invalidBgms = true;
            } else {
                for (int i = 0, size = bgmIntervals.size(); i < size; i++) {
                    BgmInterval bgm = bgmIntervals.get(i);
                    // Bundled asset music is always present and is skipped.
                    if (bgm.getUri().startsWith("file:///android_asset/")) {
                        continue;
                    }
                    // Content URIs are checked through the resolver; the first missing one marks
                    // the music invalid and ends the loop.
                    if (bgm.getUri().startsWith("content")){
                        if (!DatabaseUtil.checkFileExists(resolver, Uri.parse(bgm.getUri()))) {
                            invalidBgms = true;
                            break;
                        }
                    } else {
                        // Any other URI form resets the music to the preset and stops the loop
                        // while leaving invalidBgms false, so this check can modify the project.
                        ProjectEditor editor = new ProjectEditor(project);
                        editor.updateBgmIntervalToPreset(context);
                        break;
                    }
                }
            }
        }

        return new UpdateInterval(invalidContentIndices, invalidBgms, isUpdatedTheme);
    }

    /*
     * Check, that whether theme of the project need to update to user-theme.
     */
    private static boolean needToUpdateTheme(Context context, WritableProject project) {
        boolean isUpdatedTheme = false;
        // Applies only to projects without a theme name that have at least one music interval.
        if (TextUtils.isEmpty(project.themeName()) && (project.bgmIntervals().size() > 0)) {
            // Only the first music interval's URI is looked up in the legacy map, which maps a
            // music URI to a theme name.
            String uri = project.bgmIntervals().get(0).getUri();
            Map<String, String> map = ContentsCheckUtil.getLegacyBgmsMap(context);
            if (map.containsKey(uri)) {
                // The theme is adopted only if that theme's music files can be found.
                isUpdatedTheme = isThemeMusic(context, map.get(uri));
            }
        }
        return isUpdatedTheme;
    }

    /**
     * Adds content hash and size.
     * @param context context
     * @param writableProject project to update
     */
    public static void addContentsHashAndSize(Context context, WritableProject writableProject) {
        // A null project is ignored.
        if (writableProject == null) {
            return;
        }
        // All three tracks are walked, including the overlay track, which checkIntervals() does
        // not inspect.
        for (VisualIntervalBase intervalBase: writableProject.mainTrackIntervals()) {
            addContentHashAndSize(context, intervalBase);
        }
        for (VisualIntervalBase intervalBase: writableProject.overlayTrackIntervals()) {
            addContentHashAndSize(context, intervalBase);
        }
        for (BgmInterval intervalBase: writableProject.bgmIntervals()) {
            addContentHashAndSize(context, intervalBase);
        }
    }

    /**
     * Adds content hash and size.
     * @param context context
     * @param intervalBase interval to update
     */
    public static void addContentHashAndSize(Context context, ProjectIntervalBase<?, ?> intervalBase) {
        if (intervalBase instanceof BgmInterval) {
            // Asset music gets no hash or size, and its children are not visited either.
            if (((BgmInterval) intervalBase).getUri().startsWith("file:///android_asset/")) {
                return;
            }
        }
        // The hash and size come from the interval's own content before its children are handled.
        intervalBase.addHash(intervalBase.generateHash(context));
        intervalBase.addSize(intervalBase.getContentSize(context));
        // Recurses depth first, so nested child intervals at any depth are updated.
        for (ProjectIntervalBase childInterval: intervalBase.childInterval()) {
            addContentHashAndSize(context, childInterval);
        }
    }

    /**
     * Check whether the music of a theme exists.
     * @return If music of a theme exists, return true, else return false.
     */
    private static boolean isThemeMusic(Context context, String theme) {
        boolean isExists = false;
        // The result is true only if at least one section has music and no non-asset music file is
        // missing; sections with no music row are skipped, and an empty list gives false.
        List<Section> sections = ThemeDbAccessor.readFromSectionByThemeName(context, theme);
        for (Section section: sections) {
            SectionMusic music = ThemeDbAccessor.readFromSectionMusicById(context, section.musicId);
            if (music == null) {
                continue;
            }
            if (music.url.startsWith("file:///android_asset/")) {
                // Asset music counts as present but does not stop the scan, so a later missing
                // file can still turn the result false.
                isExists = true;
            } else {
                if (FileUtil.checkFileExists(music.url)) {
                    isExists = true;
                } else {
                    // For sections [asset, missing file], the result goes true and then false and
                    // the loop stops.
                    isExists = false;
                    break;
                }
            }
        }
        return isExists;
    }

    /**
     * Task for replace broken intervals with a playable one.
     */
    private static class UpdateIntervalTask extends AsyncTask<Void, Void, Object[]> {

        private final Context mContext;
        private final ProjectEditor mProjectEditor;
        private final UpdateInterval mIndices;
        private final OnRemoveProgressListener mListener;
        private final boolean  mIsUpdatedTheme;

        private UpdateIntervalTask(Context context, WritableProject project, UpdateInterval indices,
                OnRemoveProgressListener listener, boolean isUpdateTheme) {
            mContext = context;
            mProjectEditor = new ProjectEditor(project);
            mIndices = indices;
            mListener = listener;
            mIsUpdatedTheme = isUpdateTheme;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground(), so listeners get onStarted() first.
            mListener.onStarted();
        }

        @Override
        protected Object[] doInBackground(Void... params) {
            // For 3 broken contents plus invalid music, updateCount is 3 + 1 = 4.
            final int updateCount = mIndices.invalidContents.size() + (mIndices.invalidBgms ? 1 : 0);
            // On the theme path notifyProgress() sends nothing, so the listener gets no progress
            // at all.
            notifyProgress(0, updateCount);

            int loopCount = 0;
            // Walks the invalid indices from last to first, so removableIntervalList ends up in
            // descending order.
            ListIterator<Integer> iter = mIndices.invalidContents.listIterator(mIndices.invalidContents.size());
            boolean result = true;
            List<Integer> removableIntervalList = new ArrayList<>();
            // Cancellation is checked once per interval; repairs already made stay in the project.
            while (iter.hasPrevious() && !isCancelled()) {
                Integer index = iter.previous();
                boolean remove = false;
                // The index comes from checkIntervals(), so it still refers to the same main-track
                // slot here.
                VisualIntervalBase visualIntervalBase = mProjectEditor.getEditingProject().mainTrackIntervals().get(index);
                if (visualIntervalBase instanceof PhotoInterval) {
                    PhotoInterval photoInterval = (PhotoInterval) visualIntervalBase;
                    // First tries to find the stored path in the media store; on success the
                    // interval is rebuilt with the same timing, source and effects but the new
                    // URI.
                    Uri uri = ContentsCheckUtil.getMediaUri(mContext, photoInterval.data);
                    if (uri != null) {
                        PhotoInterval newInterval = new PhotoInterval(photoInterval.getStartTimeMs(),
                                photoInterval.getDurationMs(), uri.toString(), photoInterval.data, photoInterval.source, photoInterval.sourceExtra);
                        for (Effect<ResolvableVisualEffectBundle> effect: photoInterval.effects()) {
                            newInterval.addEffect(effect);
                        }
                        mProjectEditor.updateInterval(mContext, photoInterval, newInterval);
                    } else {
                        // query by size and re query by hash
                        Set<ProjectIntervalBase.QueryContentSizeResult> queryResults = photoInterval.queryContentSize(mContext);
                        if (queryResults.size() > 0) {
                            ProjectIntervalBase.QueryContentSizeResult queryResult = findAccordingHash(photoInterval.mHash, queryResults);
                            if (queryResult != null) {
                                PhotoInterval newInterval = new PhotoInterval(photoInterval.getStartTimeMs(),
                                    photoInterval.getDurationMs(), queryResult.uri, queryResult.path, photoInterval.source, photoInterval.sourceExtra);
                                for (Effect<ResolvableVisualEffectBundle> effect: photoInterval.effects()) {
                                    newInterval.addEffect(effect);
                                }
                                mProjectEditor.updateInterval(mContext, photoInterval, newInterval);
                            } else {
                                remove = true;
                            }
                        } else {
                            remove = true;
                        }
                    }
                } else if (visualIntervalBase instanceof VideoInterval) {
                    VideoInterval videoInterval = (VideoInterval) visualIntervalBase;
                    // Videos follow the same two steps and also keep the cut start and sound
                    // setting.
                    Uri uri = ContentsCheckUtil.getMediaUri(mContext, videoInterval.data);
                    if (uri != null) {
                        VideoInterval newInterval = VideoIntervalFactory.createVideoInterval(videoInterval.getStartTimeMs(),
                                videoInterval.getDurationMs(), uri.toString(), videoInterval.data, videoInterval.cutStartMs(), videoInterval.source, videoInterval.sourceExtra, videoInterval.isSoundEnable());
                        for (Effect<ResolvableVisualEffectBundle> effect: videoInterval.effects()) {
                            newInterval.addEffect(effect);
                        }
                        mProjectEditor.updateInterval(mContext, videoInterval, newInterval);
                    } else {
                        // query by size and re query by hash
                        Set<ProjectIntervalBase.QueryContentSizeResult> queryResults = videoInterval.queryContentSize(mContext);
                        if (queryResults.size() > 0) {
                            ProjectIntervalBase.QueryContentSizeResult queryResult = findAccordingHash(videoInterval.mHash, queryResults);
                            if (queryResult != null) {
                                VideoInterval newInterval = VideoIntervalFactory.createVideoInterval(videoInterval.getStartTimeMs(),
                                    videoInterval.getDurationMs(), queryResult.uri, queryResult.path, videoInterval.cutStartMs(), videoInterval.source, videoInterval.sourceExtra, videoInterval.isSoundEnable());
                                for (Effect<ResolvableVisualEffectBundle> effect: videoInterval.effects()) {
                                    newInterval.addEffect(effect);
                                }
                                mProjectEditor.updateInterval(mContext, videoInterval, newInterval);
                            } else {
                                remove = true;
                            }
                        } else {
                            remove = true;
                        }
                    }
                }
                // Any removal makes the overall result false, which onCompleted() receives as its
                // second flag.
                if (remove) {
                    removableIntervalList.add(index);
                    result = false;
                }
                // ContentInterval types other than photo or video are neither repaired nor removed
                // but still count as a step of progress.
                loopCount++;
                notifyProgress(loopCount, updateCount);
            }
            if (!removableIntervalList.isEmpty()) {
                // Removal happens once, after the loop, with the collected indices.
                mProjectEditor.removeMainTrackIntervals(mContext, removableIntervalList);
            }

            boolean isRemoved;
            // A project whose main track is now empty is treated as removed, and progress jumps to
            // the total.
            if (mProjectEditor.getEditingProject().mainTrackIntervals().isEmpty()) {
                List<ProjectSummary> summaryList = new ProjectSummaryReader().getProjectList(mContext);
                // regenerate the thumbnail of the eleventh project if it has none
                if (summaryList.size() >= 11) {
                    // Index 10 is the eleventh entry of the summary list; its thumbnail is
                    // regenerated only when its path is empty.
                    ProjectSummary summary = summaryList.get(10);
                    if (TextUtils.isEmpty(summary.thumbnailPath())) {
                        WritableProject project = (WritableProject) new WritableProjectDbReader().getProject(summary.id(), mContext, true);
                        if (project != null) {
                            ProjectEditor projectEditor = new ProjectEditor(project);
                            projectEditor.regenerateThumbnail(mContext, 0);
                        }
                    }
                }
                isRemoved = true;
                loopCount = updateCount;
            } else {
                // checkIntervals() set the theme flag only when at least one music interval
                // existed, so get(0) has an element here.
                if (mIsUpdatedTheme) {
                    String bgmUri = mProjectEditor.getEditingProject().bgmIntervals().get(0).getUri();
                    Map<String, String> map = ContentsCheckUtil.getLegacyBgmsMap(mContext);
                    // The same legacy map used by needToUpdateTheme() gives the theme for the
                    // first music URI.
                    String theme = map.get(bgmUri);
                    mProjectEditor.changeTheme(mContext, theme);
                    isRemoved = false;
                } else {
                    if (mIndices.invalidBgms) {
                        // updateBgmInterval() is called first so it runs even when result is
                        // already false; the music repair counts as one step.
                        result = updateBgmInterval() && result;
                        loopCount++;
                    }
                    isRemoved = false;
                }
            }
            notifyProgress(loopCount, updateCount);

            // Element 0 says whether the project counts as removed, element 1 whether every repair
            // succeeded.
            return new Object[]{isRemoved, result};
        }

        @Override
        protected void onPostExecute(Object[] results) {
            boolean isDeleted = (boolean) results[0];
            // Holds the repair result from doInBackground(), which is passed on as onCompleted()'s
            // second flag.
            boolean updatedTheme = (boolean) results[1];

            try {
                if (isCancelled()) {
                    // Already onCanceled was called.
                    Dog.d(" PRJ").msg("Canceled.").pet();
                } else if (isDeleted) {
                    mListener.onDeleted();
                } else {
                    mListener.onCompleted(true, updatedTheme);
                }
            } catch (IllegalArgumentException e) {
                // An IllegalArgumentException thrown by the listener is logged and not rethrown.
                Dog.e(" PRJ", e);
            }
        }

        @Override
        protected void onCancelled(Object[] results) {
            super.onCancelled(results);
            // Called on the main thread after cancel(); this is where the listener learns about
            // cancellation.
            mListener.onCanceled();
        }

        /**
         * Relinks each music interval to a file of the same size and hash, keeping its cut start;
         * the first interval that cannot be matched, or a cancel, stops the loop and makes the
         * result false.
         */
        private boolean updateBgmInterval() {
            boolean result = false;
            boolean updated = false;
            List<BgmInterval> intervals = mProjectEditor.getEditingProject().bgmIntervals();
            // With no music intervals the result is false and the theme fallback below runs.
            if (intervals.size() == 0) {
                updated = false;
                result =  false;
            } else {
                result = true;
                for (BgmInterval interval: intervals) {
                    if (isCancelled()) {
                        updated = false;
                        result = false;
                        break;
                    }
                    Set<ProjectIntervalBase.QueryContentSizeResult> queryResults = interval.queryContentSize(mContext);
                    if (queryResults.size() > 0) {
                        ProjectIntervalBase.QueryContentSizeResult queryResult = findAccordingHash(interval.mHash, queryResults);
                        if (queryResult != null) {
                            mProjectEditor.updateBgmInterval(mContext, queryResult.uri, interval.getCutStartMs());
                            updated = true;
                        }else {
                            updated = false;
                            result = false;
                            break;
                        }
                    } else {
                        updated = false;
                        result = false;
                        break;
                    }
                }
            }
            // updated reflects only the outcome of the loop's end, so a failure after earlier
            // successes still falls back to the theme's music.
            if (!updated) {
                // After cancellation the project's theme is left as it is.
                if (!isCancelled()) {
                    boolean isChanged = false;
                    String theme = mProjectEditor.getEditingProject().themeName();
                    // Keeps the current theme when its music exists; an empty or missing theme
                    // name, or missing theme music, switches to the "Arata" theme.
                    if (theme != null && !theme.isEmpty()) {
                        if (!isThemeMusic(mContext, theme)) {
                            isChanged = true;
                        }
                    } else {
                        isChanged = true;
                    }
                    if (isChanged) {
                        mProjectEditor.changeTheme(mContext, "Arata");
                    } else {
                        mProjectEditor.changeTheme(mContext, theme);
                    }
                }
            }
            return result;
        }

        /**
         * Hashes every candidate with MD5 and returns the first whose hash equals the given one,
         * or null; hash must not be null because equals() is called on it.
         */
        private ProjectIntervalBase.QueryContentSizeResult findAccordingHash(String hash, Set<ProjectIntervalBase.QueryContentSizeResult> queryResultList) {
            ProjectIntervalBase.QueryContentSizeResult result = null;
            for (ProjectIntervalBase.QueryContentSizeResult queryResult: queryResultList) {
                String localHash = HashGenerator.generateMd5(mContext, queryResult.uri);
                if (hash.equals(localHash)) {
                    result = queryResult;
                    break;
                }
            }
            return result;
        }
        private void notifyProgress(int progress, int total) {
            // Progress is sent only when the task is not on the legacy theme update path.
            if (!mIsUpdatedTheme) {
                mListener.onProgress(progress, total);
            }
        }
    }

    /**
     * Observe remove process callbacks.
     */
    public interface OnRemoveProgressListener {

        /**
         * Notify remove process has been just started.
         */
        void onStarted();

        /**
         * Called when updating intervals.
         * @param progress The intervals updated already.
         * @param max The total number of intervals.
         */
        void onProgress(int progress, int max);

        /**
         * Called when project has been deleted.
         */
        void onDeleted();

        /**
         * Called when removal process succeeded.
         * @param isUpdated A flag whether the project was modified.
         * @param isUpdateTheme true if all invalid intervals could be restored.
         */
        void onCompleted(boolean isUpdated, boolean isUpdateTheme);

        /**
         * Process was canceled.
         */
        void onCanceled();
    }
}
