/*
 * Checks a saved project's main-track photo and video intervals and its background music against
 * what still exists on the device, and repairs the project when something is missing or legacy
 * music needs a theme. The constructor loads the project; checkIntervals builds an UpdateInterval
 * describing the problems. The instance validate asks the user through a dialog first, while the
 * static validate starts the repair at once. UpdateIntervalTask re-finds or removes intervals in
 * the background, recreates the project, switches the theme, then reports through
 * OnRemoveProgressListener. mTask and mUpdateDialog hold the single running task and confirmation
 * dialog, which cancel tears down.
 */
package com.velnenor.moviecreator.rmm.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.gatracking.TrackingUtil;
import com.velnenor.moviecreator.rmm.highlight.IHighlightTheme;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.Section;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.SectionMusic;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.ThemeDbAccessor;
import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.ContentInterval;
import com.velnenor.moviecreator.rmm.project.EditableProject;
import com.velnenor.moviecreator.rmm.project.EditableProjectDbReader;
import com.velnenor.moviecreator.rmm.project.Effect;
import com.velnenor.moviecreator.rmm.project.PhotoInterval;
import com.velnenor.moviecreator.rmm.project.VideoInterval;
import com.velnenor.moviecreator.rmm.project.VideoIntervalFactory;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.util.ContentsCheckUtil;
import com.velnenor.moviecreator.rmm.util.DatabaseUtil;
import com.velnenor.moviecreator.rmm.util.FileUtil;
import com.velnenor.moviecreator.rmm.util.PhotoUtil;
import com.velnenor.moviecreator.rmm.util.VideoUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * A class for check whether contents (photo and video interval) specified in the interval table is valid or not.
 * If the content is invalid (content is deleted), update and popup dialog.
 */
public class IntervalValidator {

    /**
     * Log tag, used when a finished task turns out to have been cancelled.
     */
    private static final String TAG = IntervalValidator.class.getSimpleName();

    private final Context mContext;
    private final EditableProject mProject;
    /**
     * The one repair task in flight; startValidation cancels any earlier one before replacing it.
     */
    private UpdateIntervalTask mTask;
    /**
     * The confirmation dialog; its OK button is what starts the repair in the instance flow.
     */
    private AlertDialog mUpdateDialog;

    /**
     * Constructor.
     * @param context Context
     * @param projectId Project Id
     */
    public IntervalValidator(Context context, long projectId) {
        mContext = context;
        // The static validate treats a null result here as a deleted project and reports
        // onDeleted.
        EditableProject project = (EditableProject) new EditableProjectDbReader().getProject(projectId, context, true);
        mProject = project;
    }

    /**
     * When nothing needs repair, onCompleted(false) is called before returning. Otherwise nothing
     * changes until the user presses OK. The message depends on whether a legacy theme must be
     * applied or content simply has to be reorganized.
     */
    public void validate(final OnRemoveProgressListener listener) {
        final UpdateInterval updates = checkIntervals();
        if (updates.isValid()) {
            listener.onCompleted(false);
        } else {
            int resId;
            if (updates.isUpdatedTheme) {
                resId = R.string.movie_creator2_strings_music_updates_movie_needs_to_update_dialog_message_txt;
            } else {
                resId = R.string.movie_creator2_strings_reorganize_txt;
            }
            showUpdateMovieDialog(resId, listener, updates);
        }
    }

    /**
     * Validate if the project is abnormal and update if needed when auto update
     * @param context The given context.
     * @param id The project id.
     * @return the validator for the project.
     */
    public static IntervalValidator validate(final Context context, final long id, final OnRemoveProgressListener listener) {
        // Unlike the instance validate, no confirmation dialog is shown: the repair task starts
        // immediately. The validator is returned so the caller can cancel it or query its dialog
        // later.
        final IntervalValidator validator = new IntervalValidator(context, id);

        if (validator.mProject == null) {
            listener.onDeleted();
            return validator;
        }

        final UpdateInterval updates = checkIntervals(context, validator.mProject);
        if (updates.isValid()) {
            listener.onCompleted(false);
        } else {
            validator.startValidation(updates, listener);
        }

        return validator;
    }

    /**
     * Only reflects the confirmation dialog, not the progress dialog owned by the task.
     */
    public boolean isDialogShowing() {
        return mUpdateDialog != null && mUpdateDialog.isShowing();
    }

    /**
     * The task is cancelled first so its progress dialog is dismissed, then the confirmation
     * dialog.
     */
    public void cancel() {
        cancelTask();
        if (mUpdateDialog != null) {
            mUpdateDialog.dismiss();
        }
    }

    /**
     * A cancelled AsyncTask does not run onPostExecute, so onCancel is called here to dismiss the
     * progress dialog that would otherwise stay up. Clearing mTask makes repeated calls harmless.
     */
    private void cancelTask() {
        if (mTask != null) {
            mTask.cancel(true);
            mTask.onCancel();
            mTask = null;
        }
    }

    /**
     * Any earlier dialog is dismissed so at most one is shown. The dialog cannot be cancelled, so
     * OK is the only way out and always starts the repair.
     */
    private void showUpdateMovieDialog(final int resId, final OnRemoveProgressListener listener, final UpdateInterval updates) {
        if (mUpdateDialog != null) {
            mUpdateDialog.dismiss();
        }
        mUpdateDialog = createUpdateMovieDialog(resId);
        mUpdateDialog.setButton(AlertDialog.BUTTON_POSITIVE,
            mContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                startValidation(updates, listener);
            }
        });
        mUpdateDialog.show();
    }

    /**
     * Each run gets a fresh, non-cancelable progress dialog that the task shows in onPreExecute
     * and dismisses when it finishes or is cancelled.
     */
    private void startValidation(final UpdateInterval updates,  final OnRemoveProgressListener listener) {
        cancelTask();

        final ProgressDialog dialog = new ProgressDialog(mContext);
        dialog.setTitle(R.string.movie_creator2_strings_reorganizing_dialog_title_txt);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        mTask = new UpdateIntervalTask(mContext, mProject, updates, dialog, listener, updates.isUpdatedTheme);
        if (mTask != null) {
            mTask.execute((Void)null);
        }
    }

    /**
     * The dialog ignores back presses and outside touches; callers add the only button.
     */
    private AlertDialog createUpdateMovieDialog(int resId) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(null);
        builder.setTitle(R.string.movie_creator2_strings_reorganize_dialog_title_txt);
        builder.setMessage(resId);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setCancelable(false);
        return alertDialog;
    }

    /**
     * Check whether contents (photo and video interval) specified in the interval table is available or not.
     * @return the unavailable intervals and whether the BGM or the theme needs an update.
     */
    public UpdateInterval checkIntervals() {
        return checkIntervals(mContext, mProject);
    }
    /**
     * Check whether contents (photo and video interval) specified in the interval table is available or not.
     * @return the unavailable intervals and whether the BGM or the theme needs an update.
     */
    public static UpdateInterval checkIntervals(final Context context, EditableProject project) {

        // With a null project the result has an empty list and both flags false, so isValid
        // returns true.
        List<Integer> invalidContents = new ArrayList<Integer>();
        boolean invalidBgms = false;
        boolean isUpdatedTheme = false;
        UpdateInterval ret = null;
        if (project == null) {
            ret = new UpdateInterval(invalidContents, invalidBgms, isUpdatedTheme);
        } else {
            ContentResolver resolver = context.getContentResolver();

            List<VisualIntervalBase> intervals = project.mainTrackIntervals();

            // Missing positions are collected in ascending order; the task relies on this to
            // remove from the end.
            for (int index = 0, size = intervals.size(); index < size; index++) {
                VisualIntervalBase item = intervals.get(index);
                if (item instanceof ContentInterval) {
                    ContentInterval innerItem = (ContentInterval) item;
                    String uriString = innerItem.contentUri;
                    // Intervals without a content URI are skipped and never counted as missing.
                    if (uriString == null || uriString.equals("")) {
                        continue;
                    }
                    boolean isFileExists = DatabaseUtil.checkFileExists(resolver, Uri.parse(uriString));
                    if (!isFileExists) {
                        invalidContents.add(index);
                    }
                }
            }

            // When a legacy theme will be applied, the BGM check is skipped and invalidBgms stays
            // false, since the theme change replaces the music.
            if (needToUpdateTheme(context, project)) {
                isUpdatedTheme = true;
            } else {
                List<BgmInterval> bgm = project.bgmIntervals();
                int count = bgm.size();
                // A project with no BGM interval at all is treated the same as one with missing
                // music.
                if (count == 0) {
                    invalidBgms = true;
                } else {
                    for (int i = 0; i < count; i++) {
                        BgmInterval bgmInterval = bgm.get(i);
                        String uri = bgmInterval.getUri();
                        // Bundled asset URIs count as present without a lookup; otherwise a plain
                        // file path is tried, then the content provider. The loop stops at the
                        // first missing track.
                        boolean isFileExists = uri.startsWith("file:///android_asset/")
                            || FileUtil.checkFileExists(uri)
                            || DatabaseUtil.checkFileExists(resolver, Uri.parse(uri));
                        if (!isFileExists) {
                            invalidBgms = true;
                            break;
                        }
                    }
                }
            }
            ret = new UpdateInterval(invalidContents, invalidBgms, isUpdatedTheme);
        }
        return ret;
    }

    /**
     * True only for a project with no theme name whose first BGM URI is a key in the legacy music
     * map, and whose mapped theme has at least one section with music, every found music file
     * existing. Example: sections with music A present and B missing give true after A, then false
     * at B and the loop stops. Sections with no readable music leave false.
     */
    private static boolean needToUpdateTheme(Context context, EditableProject project) {
        boolean ret = false;
        if ((project.themeName() == null || project.themeName().equals(""))
            && project.bgmIntervals().size() > 0) {
            String uri = project.bgmIntervals().get(0).getUri();
            Map<String, String> legacyMusicMap = ContentsCheckUtil.getLegacyBgmsMap(context);
            if (legacyMusicMap.containsKey(uri)) {
                List<Section> sectionList = ThemeDbAccessor.readFromSectionByThemeName(context, legacyMusicMap.get(uri));
                for (Section section : sectionList) {
                    SectionMusic bgmSection = ThemeDbAccessor.readFromSectionMusicById(context, section.musicId);
                    if (bgmSection != null) {
                        ret = true;
                        uri = bgmSection.url;
                        boolean isFileExists = uri.startsWith("file:///android_asset/")
                            || FileUtil.checkFileExists(uri);
                        if (!isFileExists) {
                            ret = false;
                            break;
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Repairs the project off the UI thread and reports the outcome on it.
     */
    private static class UpdateIntervalTask extends AsyncTask<Void, Void, Boolean> {

        private final Context mContext;
        private final EditableProject mProject;
        private final UpdateInterval mIndices;
        private final ProgressDialog mDialog;
        private final OnRemoveProgressListener mListener;
        private final boolean mIsUpdatedTheme;

        private UpdateIntervalTask(Context context, EditableProject project, UpdateInterval indices,
                ProgressDialog dialog, OnRemoveProgressListener listener, boolean isUpdatedTheme) {
            mContext = context;
            mProject = project;
            mIndices = indices;
            mDialog = dialog;
            mListener = listener;
            mIsUpdatedTheme = isUpdatedTheme;
        }

        @Override
        protected void onPreExecute() {
            mDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... param) {
            IHighlightTheme theme = null;
            int size = mIndices.invalidContents.size();
            boolean isDeletedFirstInterval = false;
            // Walks the invalid indices from last to first so a removal never shifts an index
            // still to be processed. Example: invalid [1, 3] handles 3 then 1; handling 1 first
            // would move the item at 3 to position 2.
            for (ListIterator<Integer> iterator = mIndices.invalidContents.listIterator(size); iterator.hasPrevious();) {
                if (isCancelled()) {
                    break;
                }
                Integer index = iterator.previous();
                // Re-read on every pass because updateInterval and removal change the track.
                List<VisualIntervalBase> intervals = mProject.mainTrackIntervals();
                VisualIntervalBase interval = intervals.get(index);
                Uri contentUri = null;
                if (interval instanceof PhotoInterval) {
                    PhotoInterval info = (PhotoInterval) interval;
                    // Tries to find the photo again from its stored data path. The replacement
                    // keeps start time, duration, data and effects, with only the content URI
                    // refreshed.
                    contentUri = (PhotoUtil.getUri(mContext, info.data));
                    if (contentUri != null) {
                        PhotoInterval value = new PhotoInterval(
                            info.getStartTime(), info.getDuration(), contentUri.toString(), info.data);
                        for (Effect<VisualEffectBundle> effect : info.effects()) {
                            value.addEffect(effect);
                        }
                        mProject.updateInterval(mContext, info, value);
                    }
                } else if (interval instanceof VideoInterval) {
                    VideoInterval info = (VideoInterval) interval;
                    // Same lookup for video; the replacement also keeps the cut start.
                    contentUri = (VideoUtil.getUri(mContext, info.data));
                    if (contentUri != null) {
                        VideoInterval value = VideoIntervalFactory.createVideoInterval(
                            info.getStartTime(), info.getDuration(), contentUri.toString(), info.data, info.cutStart());
                        for (Effect<VisualEffectBundle> effect : info.effects()) {
                            value.addEffect(effect);
                        }
                        mProject.updateInterval(mContext, info, value);
                    }
                }

                // Intervals whose content could not be found again are removed
                if (contentUri == null) {
                    // Removal skips recreation so the project is rebuilt once after the loop;
                    // theme keeps the value from the last removal. Removing index 0 is remembered
                    // for that rebuild.
                    theme = mProject.removeMainTrackIntervalWithoutRecreation(mContext, interval.id(), false);
                    if (index == 0) {
                        isDeletedFirstInterval = true;
                    }
                }
            }
            // A rebuild happens only when a removal returned a theme.
            if (theme != null) {
                mProject.recreateProject(mContext, theme, isDeletedFirstInterval);
            }

            final boolean result;
            // True means every main-track interval is gone, which onPostExecute reports as
            // onDeleted.
            if (mProject.mainTrackIntervals().isEmpty()) {
                result = true;
            } else {
                if (mIsUpdatedTheme) {
                    // Uses the same legacy map as needToUpdateTheme, keyed by the first BGM URI,
                    // to find the theme name to apply.
                    final Map<String, String> music = ContentsCheckUtil.getLegacyBgmsMap(mContext);
                    final String uri = mProject.bgmIntervals().get(0).getUri();
                    mProject.changeTheme(mContext, music.get(uri));
                    result = false;
                } else {
                    if (mIndices.invalidBgms) {
                        // Missing or absent music falls back to this named theme.
                        mProject.changeTheme(mContext, "Arata");
                    }
                    result = false;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Dismissing can throw IllegalArgumentException if the dialog's window is already
            // gone; it is logged and no listener is called.
            try {
                mDialog.dismiss();
                if (isCancelled()) {
                    LogUtil.logD(TAG, "Task is already cancelled.");
                } else {
                    // Each outcome is sent as a tracking event before the listener is told.
                    if (result != null && result) {
                        TrackingUtil.sendEvent("Update movie", "OK", "all contents missing", 0L);
                        mListener.onDeleted();
                    } else {
                        TrackingUtil.sendEvent("Update movie", "OK", "done", 0L);
                        mListener.onCompleted(true);
                    }
                }
            } catch (IllegalArgumentException e) {
                LogUtil.printStackTrace(e);
            }
        }

        /**
         * Called by cancelTask because a cancelled task never reaches onPostExecute.
         */
        public void onCancel() {
            mDialog.dismiss();
        }
    }
    /**
     * onCompleted(false) means nothing needed repair and onCompleted(true) means the project was
     * changed. onDeleted means the project was not found or lost all its intervals.
     */
    public interface OnRemoveProgressListener {
        void onCompleted(boolean isUpdated);
        void onDeleted();
    }

    /**
     * invalidContents holds main-track positions in ascending order; invalidBgms and
     * isUpdatedTheme are never both set by checkIntervals.
     */
    public static class UpdateInterval {
        public  List<Integer> invalidContents;
        public  boolean invalidBgms;
        public  boolean isUpdatedTheme;

        public UpdateInterval(List<Integer> invalidContents, boolean invalidBgms, boolean isUpdatedTheme) {
            this.invalidContents = invalidContents;
            this.invalidBgms = invalidBgms;
            this.isUpdatedTheme = isUpdatedTheme;
        }

        public boolean isValid() {
            // Valid only when no content is missing, the music is present and no legacy theme must
            // be applied.
            return invalidContents.isEmpty() && !invalidBgms && !isUpdatedTheme;
        }
    }
}
