/*
 * Brings locally stored theme templates up to date in the background. It downloads the templates
 * for the given server themes, asks UpdateChecker which parts of each template changed, measures
 * and downloads any changed music, moves the downloaded files into the app's themes/music folder,
 * and writes themes, patterns, section music and sections to the database. Progress reaches the
 * IDownloadListener as (downloaded, total) byte pairs, and the final status plus bytes downloaded
 * arrive through onDownloadFinished, with CANCELED and zero after a cancel. The three helper
 * objects sit in volatile fields only while their step runs, so cancel() from another thread can
 * stop whichever step is active. Failed renames are retried later through a Handler that hands the
 * work back to the thread pool.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.ContentsDownloader.IContentsDownloaderListener;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.TotalContentLengthGetter.TotalContentLengthGetterResult;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.UpdateChecker.UpdateElement;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.template.UpdateChecker.UpdateMusic;
import com.velnenor.moviecreator.rmm.recipe.RecipeDBUtil;
import com.velnenor.moviecreator.rmm.util.FileUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the first varargs element is used as the theme list, and progress values are byte counts.
 * The result is an Object[] of {ThemeDownloadResultStatus, Long bytes downloaded}, which
 * onPostExecute unpacks in that order.
 */
class ThemeTemplateMusicDownloader extends AsyncTask<
        List<ResponseTheme>, Long, Object[]> {

    private static final String TAG = ThemeTemplateMusicDownloader.class.getSimpleName();

    /**
     * Placeholder total sent with the first progress update, so the listener gets a 0-of-1000
     * value before the real total byte count is known.
     */
    private static final long DUMMY_TOTAL_CONTENT_LENGTH = 1000;

    /**
     * Volatile because the worker thread sets and clears these while cancel() reads them from the
     * caller's thread; each is non-null only during its own step.
     */
    private volatile DownloadThemeTemplate mDownloadThemeTemplate;
    private Context mContext;
    private IDownloadListener mListener;
    private volatile DownloadMusic mDownloadMusic;
    private volatile TotalContentLengthGetter mTotalContentLengthGetter;
    private RenameHandler mRenameHandler;

    ThemeTemplateMusicDownloader(Context context) {
        mContext = context;
        // Created on the constructing thread, so the delayed rename retries are timed on that
        // thread's Looper; the retries themselves run on the thread pool.
        mRenameHandler = new RenameHandler();
    }

    void start(List<ResponseTheme> responseThemeList, IDownloadListener listener) {
        LogUtil.logD(TAG, "start");

        mListener = listener;
        // Runs on the shared thread pool rather than the default serial executor, so it does not
        // wait behind other AsyncTasks. The listener is stored first because onProgressUpdate and
        // onPostExecute read it.
        executeOnExecutor(THREAD_POOL_EXECUTOR, responseThemeList);
    }

    void cancel() {
        LogUtil.logD(TAG, "cancel");

        // Each field is copied to a local first because the worker thread may null it between the
        // check and the call.
        DownloadThemeTemplate downloadThemeTemplate = mDownloadThemeTemplate;
        if (downloadThemeTemplate != null) {
            downloadThemeTemplate.cancel();
        }
        TotalContentLengthGetter totalContentLengthGetter = mTotalContentLengthGetter;
        if (totalContentLengthGetter != null) {
            totalContentLengthGetter.cancel();
        }
        DownloadMusic downloadMusic = mDownloadMusic;
        if (downloadMusic != null) {
            downloadMusic.cancel();
        }

        // Stops the AsyncTask itself with interrupt. This makes isCancelled() true for the checks
        // in doInBackground and routes the end to onCancelled instead of onPostExecute.
        cancel(true);
    }

    @Override
    protected Object[] doInBackground(List<ResponseTheme>... arg0) {
        LogUtil.logD(TAG, "doInBackground - start");

        List<ResponseTheme> responseThemeList = arg0[0];
        // Stays IO_ERROR when nothing runs, for example an empty theme list; later it holds the
        // status of the most recent step.
        ThemeDownloadResultStatus state = ThemeDownloadResultStatus.IO_ERROR;

        if (!isCancelled() && responseThemeList.size() > 0) {
            mDownloadThemeTemplate = new DownloadThemeTemplate(mContext);
            DownloadThemeTemplate.DownloadThemeTemplateResult result =
                    mDownloadThemeTemplate.start(responseThemeList, this);

            state = result.status;
            // Downloading has finished. Clear copy of the object.
            mDownloadThemeTemplate = null;

            LogUtil.logD(TAG, "result length : " + result.themeTemplateList.size());
            if (!isCancelled() && result != null
                    && state == ThemeDownloadResultStatus.SUCCEEDED
                    && result.themeTemplateList.size() > 0) {
                // Only templates for which UpdateChecker reports a change are kept; a null return
                // means the stored copy needs nothing.
                List<UpdateElement> updateElementList = new ArrayList<>();
                for (ThemeTemplate themeTemplate : result.themeTemplateList) {
                    UpdateElement updateElement =
                            UpdateChecker.updateCheckOfThemeTemplate(mContext, themeTemplate);
                    if (updateElement != null) {
                        updateElementList.add(updateElement);
                    }
                }

                LogUtil.logD(TAG, "updateElementList length : " + updateElementList.size());
                if (!isCancelled() && updateElementList.size() > 0) {
                    // Sends the placeholder 0 of 1000 so the listener shows progress while lengths
                    // are still being measured.
                    publishProgress(0L, DUMMY_TOTAL_CONTENT_LENGTH);
                    long downloaded = 0;
                    // When no element carries music to update, only the database writes in the
                    // else branch run and zero bytes are reported.
                    if (isMusicUpdate(updateElementList)) {
                        mTotalContentLengthGetter = new TotalContentLengthGetter(mContext);

                        long totalContentLength = 0;
                        Iterator<UpdateElement> iterator = updateElementList.iterator();
                        // Elements whose length lookup fails are removed, so the download loop
                        // below skips them. state ends as the status of the last element checked.
                        while (iterator.hasNext() && !isCancelled()) {
                            UpdateElement element = iterator.next();
                            List<String> updateMusicUrls = getUpdateMusicUrls(element.updateMusicList);
                            TotalContentLengthGetterResult contentLengthResult =
                                    mTotalContentLengthGetter.getTotalContentLength(updateMusicUrls, this);

                            long contentLength = contentLengthResult.totalContentLength;
                            LogUtil.logD(TAG, "content length : " + contentLength);
                            state = contentLengthResult.status;
                            if (state == ThemeDownloadResultStatus.SUCCEEDED) {
                                totalContentLength += contentLength;
                            } else {
                                iterator.remove();
                            }
                        }
                        // Length check has finished. Clear copy of the object.
                        mTotalContentLengthGetter = null;

                        if (isCancelled() || totalContentLength <= 0) {
                            LogUtil.logD(TAG, "isCancelled or totalContentLength <= 0 : "
                                    + totalContentLength);
                            return new Object[] {state, 0L};
                        }

                        mDownloadMusic = new DownloadMusic(mContext);
                        // One listener is shared by every element, so progress accumulates across
                        // all of them against the summed total. For example, totals 3000 and 2000
                        // give 5000, and 1000 bytes into the second element reports 4000 of 5000.
                        DownloadMusicTaskListener dlMusicListener =
                                new DownloadMusicTaskListener(totalContentLength);
                        for (UpdateElement updateElement : updateElementList) {
                            if (isCancelled()) {
                                LogUtil.logD(TAG, "music download isCancelled");
                                break;
                            }
                            state = mDownloadMusic.start(dlMusicListener, this,
                                    updateElement.updateMusicList);

                            boolean isDownloadedMusic = checkDownloadMusic(updateElement.updateMusicList);
                            if (isDownloadedMusic) {
                                renameDownloadedMusic(updateElement.updateMusicList);
                                writeToDB(updateElement);
                                RecipeDBUtil.deleteRecipeDataByMusicTitle(mContext, updateElement.themeTemplate.musicInfo.title);
                            }

                        }
                        downloaded = dlMusicListener.getDownloadedLength();
                        LogUtil.logD(TAG, "downloaded : " + downloaded);
                    } else {
                        for (UpdateElement updateElement : updateElementList) {
                            writeToDB(updateElement);
                        }
                    }
                    LogUtil.logD(TAG, "doInBackground - end");
                    // In the no-music case state is still SUCCEEDED from the template download; in
                    // the music case it is the status of the last download run.
                    return new Object[] {state, downloaded};
                } else {
                    LogUtil.logD(TAG, "isCancelled updateElementList size : "
                            + updateElementList.size());
                    return new Object[] {state, 0L};
                }
            } else {
                LogUtil.logD(TAG, "isCancelled result : " + result + ", state = " + state);
                return new Object[] {state, 0L};
            }
        } else {
            LogUtil.logD(TAG, "isCancelled responseThemeList size = " + responseThemeList.size());
            return new Object[] {state, 0L};
        }
    }

    /**
     * True as soon as any element has a non-empty music list; an empty input gives false.
     */
    private boolean isMusicUpdate(List<UpdateElement> updateElementList) {
        boolean ret = false;
        for (UpdateElement updateElement : updateElementList) {
            if (updateElement.getUpdateMusicList().size() > 0) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    private List<String> getUpdateMusicUrls(List<UpdateMusic> updateMusicList) {
        List<String> updateMusicUrls = new ArrayList<>();
        for (UpdateMusic updateMusic : updateMusicList) {
            updateMusicUrls.add(updateMusic.getPath());
        }
        LogUtil.logD(TAG, "getUpdateMusicUrls updateMusicUrls : " + updateMusicUrls.size());
        return updateMusicUrls;
    }

    private boolean checkDownloadMusic(List<UpdateMusic> updateMusicList) {
        boolean isDownloadedMusic = true;
        for (UpdateMusic um : updateMusicList) {
            if (um.getPath().startsWith("https://")) {
                isDownloadedMusic = false;
                break;
            }
        }
        LogUtil.logD(TAG, "checkDownloadMusic isDownloadedMusic : " + isDownloadedMusic);
        return isDownloadedMusic;
    }

    private void renameDownloadedMusic(List<UpdateMusic> updateMusicList) {
        List<UpdateMusic> renameFailedList = new ArrayList<>();
        for (UpdateMusic um : updateMusicList) {
            String savedMusicPath = um.getPath();
            // Takes the text after the last slash and drops one trailing underscore if present.
            // For example, /data/x/tmp/song.m4a_ becomes song.m4a, giving
            // <filesDir>/themes/music/song.m4a.
            String musicFileName = savedMusicPath.substring(
                    savedMusicPath.lastIndexOf("/") + 1,
                    savedMusicPath.length() + (savedMusicPath.endsWith("_") ? -1 : 0));
            String renameMusicPath = mContext.getFilesDir() + "/themes/music/"
                    + musicFileName;
            LogUtil.logD(TAG, "renameMusicPath : " + renameMusicPath);
            // The path is updated before the move, so writeToDB stores the final location even if
            // the rename has to be retried later.
            um.setPath(renameMusicPath);

            File file = new File(renameMusicPath);
            // Creates the target folder first, since File.renameTo fails when the destination
            // directory does not exist.
            FileUtil.makeDirs(file.getParent());
            File savedFile = new File(savedMusicPath);

            boolean isRenamed = false;
            // Retry renaming, waiting a random time between attempts
            for (int retry = 0; retry <= 10; retry++) {
                // Up to 11 attempts, for retry 0 through 10. After each failure, including the
                // last, the thread sleeps 5000 to 14999 ms (nextInt gives 0 to 9999), so one stuck
                // file holds this worker for roughly 55 to 165 seconds.
                isRenamed = savedFile.renameTo(file);
                if (isRenamed) {
                    break;
                }

                try {
                    Random random = new Random();
                    int sleepTime = random.nextInt(10000) + 5000;
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    // An interrupt, such as the one from cancel(true), only cuts the current wait
                    // short; the retries continue.
                    LogUtil.logW(TAG, " Thread sleep exception : " + e);
                }
            }
            LogUtil.logD(TAG, "isRenamed : " + isRenamed);

            if (isRenamed) {
                // Rename completed, the music is no longer incomplete.
                ThemeDbAccessor.deleteIncompleteMusic(mContext, um.musicId);
            } else {
                // The retry starts from the saved file; um keeps the final path for the database.
                renameFailedList.add(new UpdateMusic(um.musicId, savedMusicPath, um.lastUpdate));
            }
        }
        // If failed rename, try rename after 10 seconds !
        if (renameFailedList.size() > 0) {
            // Wrapped in an Object[] to match what RenameHandler unpacks. Message code 0 is
            // MSG_REQUEST_RENAME, and the retry runs after 10000 ms with the full retry loop
            // again.
            Object[] obj = new Object[] {renameFailedList};
            mRenameHandler.sendMessageDelayed(mRenameHandler.obtainMessage(0, obj), 10000);
        }
    }

    /**
     * Writes only the parts UpdateChecker flagged: theme and candidate rows, the pattern file and
     * row, section music rows for updated music, and section rows with their slot files.
     */
    private void writeToDB(UpdateElement updateElement) {
        ThemeTemplate themeTemplate = updateElement.themeTemplate;

        // Insert or Update to Theme, candidates table
        if (updateElement.isThemeUpdate) {
            ThemeDbAccessor.writeToTheme(
                    mContext, themeTemplate.themeName, themeTemplate.lastUpdate);

            // Candidates are deleted by theme name before being reinserted, so each list replaces
            // the old one instead of merging; the same holds for effect and decoration candidates.
            ThemeDbAccessor.deleteClusterCandidateByThemeName(mContext, themeTemplate.themeName);
            for (String clusterName : themeTemplate.clusterCandidates) {
                ThemeDbAccessor.writeToClusterCandidate(mContext, clusterName,
                        themeTemplate.themeName);
            }

            ThemeDbAccessor.deleteEffectCandidateByThemeName(mContext, themeTemplate.themeName);
            for (String effectName : themeTemplate.effectCandidates) {
                ThemeDbAccessor.writeToEffectCandidate(mContext, effectName,
                        themeTemplate.themeName);
            }

            ThemeDbAccessor.deleteDecorationCandidateByThemeName(mContext,
                    themeTemplate.themeName);
            for (String decorationName : themeTemplate.decorationCandidates) {
                ThemeDbAccessor.writeToDecorationCandidate(mContext, decorationName,
                        themeTemplate.themeName);
            }
        }

        // Insert or Update to Pattern table
        if (updateElement.isPatternUpdate) {
            // Patterns are stored as a JSON array in a file named after the theme, and the
            // database row records that file path. A pattern whose toJson throws is left out with
            // a warning.
            String patternFilePath = mContext.getFilesDir() + "/themes/patterns/"
                    + themeTemplate.themeName
                    + ".json";
            JSONArray patternArray = new JSONArray();
            for (Pattern pattern : themeTemplate.patterns) {
                try {
                    JSONObject patternObj = pattern.toJson();
                    patternArray.put(patternObj);
                } catch (JSONException e) {
                    LogUtil.logW(TAG, "JSONException : " + e);
                }
            }
            String jsonString = patternArray.toString();
            FileUtil.writeStringFile(jsonString, patternFilePath);
            ThemeDbAccessor.writeToPattern(mContext,
                    patternFilePath, themeTemplate.themeName, themeTemplate.patternLastUpdate);
        }

        // Stays -1 when no music info id can be found.
        long musicInfoId = -1;
        if (updateElement.isPatternUpdate) {
            // A pattern update writes the template's music info anew and uses the returned id.
            musicInfoId =
                    ThemeDbAccessor.writeToMusicInfo(mContext, themeTemplate.musicInfo, -1L);
        } else {
            // Otherwise the id is reused from the stored section music matching the template's
            // first entry, so sectionMusic must not be empty here.
            SectionMusic sectionMusic = ThemeDbAccessor.readFromSectionMusicById(mContext,
                    themeTemplate.sectionMusic.get(0).musicId);
            if (sectionMusic != null) {
                musicInfoId = sectionMusic.musicInfoId;
            }
        }

        // Insert or Update to SectionMusic table
        if (updateElement.getUpdateMusicList().size() > 0) {
            // Each section music entry is written only when an update entry has the same musicId.
            // It uses that entry's path, which renameDownloadedMusic has already pointed at
            // themes/music.
            for (SectionMusic sectionMusic : themeTemplate.sectionMusic) {
                for (UpdateMusic um : updateElement.updateMusicList) {
                    if (um.musicId.equals(sectionMusic.musicId)) {
                        ThemeDbAccessor.writeToSectionMusic(mContext,
                                sectionMusic.musicId, um.getPath(),
                                sectionMusic.startPosition,
                                sectionMusic.beforeSyncPeriod,
                                sectionMusic.durationMs,
                                sectionMusic.lastUpdate, musicInfoId);
                    }
                }
            }
        }

        // Insert or Update to Section table
        if (updateElement.isSectionUpdate) {
            for (Section section : themeTemplate.sections) {
                // One slot file per section, named by section id; a slot whose toJson throws is
                // left out with a warning.
                String contentSlotFilePath = mContext.getFilesDir()
                        + "/themes/contentSlots/"
                        + section.id
                        + ".json";
                JSONArray contentSlotArray = new JSONArray();
                for (ContentSlotTemplate contentSlot : section.contentSlots) {
                    try {
                        JSONObject contentSlotObj = contentSlot.toJson();
                        contentSlotArray.put(contentSlotObj);
                    } catch (JSONException e) {
                        LogUtil.logW(TAG, "JSONException : " + e);
                    }
                }
                String contentSlotString = contentSlotArray.toString();
                FileUtil.writeStringFile(contentSlotString, contentSlotFilePath);
                ThemeDbAccessor.writeToSection(mContext,
                        section.id, section.musicId, contentSlotFilePath,
                        themeTemplate.sectionLastUpdate, themeTemplate.themeName);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Long... values) {
        if (mListener != null) {
            // values[0] is bytes downloaded so far and values[1] the total, matching every
            // publishProgress call in this class.
            mListener.onDownloadProgress(values[0], values[1]);
        }
    }

    @Override
    protected void onPostExecute(Object[] obj) {
        if (mListener != null) {
            ThemeDownloadResultStatus result = (ThemeDownloadResultStatus) obj[0];
            // Unpacks the {status, downloaded} array built in doInBackground.
            long downloaded = (Long) obj[1];
            LogUtil.logD(TAG, "onPostExecute result = " + result + ", downloaded = " + downloaded);
            mListener.onDownloadFinished(result, downloaded);
        }
    }

    @Override
    protected void onCancelled(Object[] result) {
        if (mListener != null) {
            LogUtil.logD(TAG, "onCancelled");
            // After a cancel, the doInBackground result is ignored and the listener gets CANCELED
            // with zero bytes.
            mListener.onDownloadFinished(ThemeDownloadResultStatus.CANCELED, 0L);
        }
    }

    /**
     * Retries renaming music files whose rename failed.
     */
    private class RenameHandler extends Handler {
        private static final int MSG_REQUEST_RENAME = 0;

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REQUEST_RENAME:
                    // Casts back the List that renameDownloadedMusic put in element 0 of the
                    // message's Object[].
                    final List<UpdateMusic> renameFailedList =
                            (List<UpdateMusic>) ((Object[]) msg.obj)[0];
                    // The handler's thread only schedules the work; the rename, with its sleeps,
                    // runs on the pool so that thread is not blocked.
                    THREAD_POOL_EXECUTOR.execute(new Runnable() {
                        @Override
                        public void run() {
                            renameDownloadedMusic(renameFailedList);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Turns the byte counts reported by DownloadMusic into a running total. onProgress adds each
     * value it receives, so it expects increments rather than totals.
     */
    class DownloadMusicTaskListener implements IContentsDownloaderListener {

        private long mTotalContentLength;
        private long mDownloadedLength = 0;

        DownloadMusicTaskListener(long totalContentLength) {
            mTotalContentLength = totalContentLength;
        }

        @Override
        public void onProgress(long downloading) {
            LogUtil.logD(TAG, "downloading : " + downloading);
            mDownloadedLength += downloading;
            // publishProgress forwards the running sum to onProgressUpdate on the main thread.
            publishProgress(mDownloadedLength, mTotalContentLength);
        }

        long getDownloadedLength() {
            return mDownloadedLength;
        }
    }
}
