/*
 * Runs a recipe update as a chain of asynchronous tasks that hand off through messages. A client
 * binds through LocalBinder and calls startUpdateCheck or startDownload. Each task's listener
 * turns its outcome into a message code. The handler callback then either starts the next task, or
 * resets the state and notifies every registered callback. mState and mIsCanceled are shared
 * between the public methods and the handler, and a start call is ignored unless mState is idle. A
 * cancel sets the flag, so a hand-off that is already queued ends in onCanceled instead of
 * starting the next phase.
 */
package com.velnenor.moviecreator.rmm.recipe;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.velnenor.moviecreator.util.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Bound-only service that runs a recipe update in up to three phases: update check, total content
 * length, then recipe and music download. Task listeners post messages to
 * mDownloadControlHandler, so all state changes and client callbacks happen on the handler's
 * thread.
 */
public class RecipeDownloadService extends Service {
    private static final String TAG = RecipeDownloadService.class.getSimpleName();

    /**
     * Values returned by getStatus. A run moves from idle to update check, then to total length,
     * then to download. Cancelling can be entered from any non-idle state, and each ending path
     * goes back to idle.
     */
    public static final int DOWNLOAD_STATE_IDLE = 0;
    public static final int DOWNLOAD_STATE_UPDATE_CHECK_RUNNING = 1;
    public static final int DOWNLOAD_STATE_TOTAL_CONTENT_LENGTH_RUNNING = 2;
    public static final int DOWNLOAD_STATE_RECIPE_MUSIC_DOWNLOAD_RUNNING = 3;
    public static final int DOWNLOAD_STATE_CANCELLING = 4;

    private final IBinder mBinder = new LocalBinder();
    /**
     * Written by the start methods, cancel, the handler and resetInstance; the start methods check
     * it so that a second run cannot begin while one is live.
     */
    private int mState = DOWNLOAD_STATE_IDLE;

    /**
     * Each task field is set when its phase starts and cleared when the next phase takes over or
     * the run ends, so cancel reaches whichever tasks are still referenced.
     */
    private UpdateTask mUpdateTask;
    private TotalContentLengthGetterTask mTotalContentLengthTask;
    private RecipeMusicDownloader mRecipeMusicDownloader;
    /**
     * Iteration uses a snapshot, so a callback may register or unregister while it is being
     * notified; adding the same callback twice keeps one entry.
     */
    private CopyOnWriteArraySet<IRecipeDownloadCallback> mCallback
            = new CopyOnWriteArraySet<IRecipeDownloadCallback>();
    private Handler mDownloadControlHandler = null;
    /**
     * Kept apart from mState because the handler checks it when a phase hand-off arrives;
     * resetInstance clears it.
     */
    private boolean mIsCanceled = false;

    public class LocalBinder extends Binder {
        public RecipeDownloadService getService() {
            return RecipeDownloadService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.logD(TAG, "onCreate");
        // Handler(Callback) binds to the looper of the thread running onCreate, which for a
        // service is the main thread, so every listener message is handled there.
        mDownloadControlHandler = new Handler(new DownloadControlHandlerCallback());
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Starting by intent is rejected; the service only works while bound.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.logD(TAG, "onDestroy");
        // Live tasks are asked to stop first, then any messages already queued are dropped so that
        // none of them runs against a destroyed service.
        cancel();
        mDownloadControlHandler.removeCallbacksAndMessages(null);
    }

    public int getStatus() {
        return mState;
    }

    public void registerCallback(IRecipeDownloadCallback callback) {
        mCallback.add(callback);
    }

    public void unRegisterCallback(IRecipeDownloadCallback callback) {
        mCallback.remove(callback);
    }

    /**
     * Runs only the update phase, whose listener ends with MSG_UPDATE_CHECK_FINISHED; a call while
     * a phase is running or cancelling is ignored without notice.
     */
    public void startUpdateCheck() {
        if (mState == DOWNLOAD_STATE_IDLE) {
            mState = DOWNLOAD_STATE_UPDATE_CHECK_RUNNING;
            mUpdateTask = new UpdateTask(getApplicationContext());
            mUpdateTask.start(new UpdateTaskListener(), UpdateTask.UpdateCheckType.UPDATE_ONLY);
        }
    }

    /**
     * Same entry as startUpdateCheck, but the DOWNLOAD type makes the listener go on to the length
     * and download phases when anything needs updating.
     */
    public void startDownload() {
        if (mState == DOWNLOAD_STATE_IDLE) {
            mState = DOWNLOAD_STATE_UPDATE_CHECK_RUNNING;
            mUpdateTask = new UpdateTask(getApplicationContext());
            mUpdateTask.start(new UpdateTaskListener(), UpdateTask.UpdateCheckType.DOWNLOAD);
        }
    }

    /**
     * Clients are not told here; they get onCanceled later, when a CANCELED result or a checked
     * hand-off reaches the handler.
     */
    public void cancel() {
        if (mState == DOWNLOAD_STATE_IDLE) {
            return;
        }
        mState = DOWNLOAD_STATE_CANCELLING;
        mIsCanceled = true;
        if (mUpdateTask != null) {
            mUpdateTask.cancel();
        }
        if (mTotalContentLengthTask != null) {
            mTotalContentLengthTask.cancel();
        }
        if (mRecipeMusicDownloader != null) {
            mRecipeMusicDownloader.cancel();
        }
    }

    /**
     * Drops all task references and returns to idle so that a new start is accepted; the handler
     * calls it before notifying, so a callback can begin a new run.
     */
    private void resetInstance() {
        if (mUpdateTask != null) {
            mUpdateTask = null;
        }
        if (mTotalContentLengthTask != null) {
            mTotalContentLengthTask = null;
        }
        if (mRecipeMusicDownloader != null) {
            mRecipeMusicDownloader = null;
        }
        mIsCanceled = false;
        mState = DOWNLOAD_STATE_IDLE;
    }

    /**
     * Collects URLs in recipe order: a recipe's own URL when its id is listed, then the property
     * URL of each of its music entries whose title is listed. For example, ids [a] and titles [t],
     * with recipes a and b both using t, give a's URL, a's music URL for t, then b's music URL for
     * t.
     */
    private List<String> getRequiredUpdateUrls(RecipeDownloadResult updateCheckResult,
                                     List<ResponseRecipe> recipes) {
        List<String> urls = new ArrayList<String>();
        List<String> ids = updateCheckResult.requiredUpdateIds;
        List<String> musicTitles = updateCheckResult.requiredUpdateMusicTitle;
        for(ResponseRecipe targetRecipe : recipes) {
            if(ids.contains(targetRecipe.id)) {
                urls.add(targetRecipe.url);
            }
            for(RecipeMusic music : targetRecipe.recipeMusic) {
                for(String musicTitle : musicTitles) {
                    if(music.title.equals(musicTitle)) {
                        urls.add(music.recipeMusicProperty.url);
                    }
                }
            }
        }
        return urls;
    }

    class RecipeMusicDownloaderListener implements IDownloadTaskListener {
        @Override
        public void onDownloadFinished(RecipeDownloadResult result, long downloadedSize) {
            final int message;
            Object[] obj = new Object[] { result };
            // Any status other than succeeded or canceled, such as TIMEOUT or STORAGE_FULL,
            // becomes MSG_ERROR.
            if(result.getStatus() == RecipeDownloadState.SUCCEEDED) {
                message =  DownloadControlHandlerCallback.MSG_DOWNLOAD_FINISHED;
            } else if(result.getStatus() == RecipeDownloadState.CANCELED) {
                message = DownloadControlHandlerCallback.MSG_CANCELED;
            } else {
                message = DownloadControlHandlerCallback.MSG_ERROR;
            }

            // Posting instead of calling clients moves the result onto the handler thread,
            // whatever thread the downloader reports on.
            mDownloadControlHandler.obtainMessage(message, obj).sendToTarget();
        }

        @Override
        public void onDownloadProgress(long downloaded, long total) {
            // Boxed as Long values; the handler unboxes them with (long) casts.
            Object[] obj = new Object[] { downloaded, total };
            mDownloadControlHandler
                    .obtainMessage(DownloadControlHandlerCallback.MSG_DOWNLOAD_PROGRESS, obj)
                    .sendToTarget();
        }
    }

    class TotalContentLengthListener implements TotalContentLengthGetterTask.ITotalContentLengthListener {
        private RecipeDownloadResult mRecipeDownloadResult;
        private List<ResponseRecipe> mResponseRecipes;

        public TotalContentLengthListener(RecipeDownloadResult recipeDownloadResult,
                                          List<ResponseRecipe> responseRecipes) {
            mRecipeDownloadResult = recipeDownloadResult;
            mResponseRecipes = responseRecipes;
        }
        /**
         * when content-length task ends, any case invokes this method.
         * @param state result state of the content-length task
         * @param totalContentLength content-length
         */
        @Override
        public void notifyTotalContentLength(RecipeDownloadState state, long totalContentLength) {
            final int message;
            // This phase's outcome overwrites the update check's status on the shared result, so
            // clients see the latest phase's state.
            mRecipeDownloadResult.setStatus(state);

            // Carries the update result and recipes forward, because the download phase needs both
            // and only this listener holds them.
            Object[] obj = new Object[] { mRecipeDownloadResult, mResponseRecipes,
                    totalContentLength };
            if(state == RecipeDownloadState.SUCCEEDED) {
                message = DownloadControlHandlerCallback.MSG_DOWNLOAD_RECIPE_AND_MUSIC;
                // A zero-progress message carrying the total is queued before the hand-off, so
                // clients learn the total before any download progress.
                Object[] progressObj = { 0L, totalContentLength };
                mDownloadControlHandler
                        .obtainMessage(DownloadControlHandlerCallback.MSG_DOWNLOAD_PROGRESS, progressObj)
                        .sendToTarget();
            } else if(state == RecipeDownloadState.CANCELED) {
                message = DownloadControlHandlerCallback.MSG_CANCELED;
            } else {
                message = DownloadControlHandlerCallback.MSG_ERROR;
            }

            mDownloadControlHandler.obtainMessage(message, obj).sendToTarget();
        }

    }

    class UpdateTaskListener implements com.velnenor.moviecreator.rmm.recipe.UpdateTask.IUpdateTaskListener {
        @Override
        public void onUpdateFinished(RecipeDownloadResult result, List<ResponseRecipe> responseRecipes,
                                     UpdateTask.UpdateCheckType updateCheckType) {
            Object[] obj = new Object[] { result, responseRecipes };
            final int message;
            RecipeDownloadState state = result.getStatus();
            // An update-only run ends here whatever the outcome.
            if(updateCheckType.equals(UpdateTask.UpdateCheckType.UPDATE_ONLY)) {
                if(state == RecipeDownloadState.SUCCEEDED) {
                    message = DownloadControlHandlerCallback.MSG_UPDATE_CHECK_FINISHED;
                } else if(state == RecipeDownloadState.CANCELED) {
                    message = DownloadControlHandlerCallback.MSG_CANCELED;
                } else {
                    message = DownloadControlHandlerCallback.MSG_ERROR;
                }
            } else {
                if(state == RecipeDownloadState.SUCCEEDED) {
                    // With nothing to fetch, a download run finishes at once with the update
                    // check's result; for example, zero ids and zero titles give
                    // MSG_DOWNLOAD_FINISHED and skip the other phases.
                    if(result.requiredUpdateIds.size() > 0 || result.requiredUpdateMusicTitle.size() > 0) {
                        message = DownloadControlHandlerCallback.MSG_GET_TOTAL_CONTENT_LENGTH;
                    } else {
                        message = DownloadControlHandlerCallback.MSG_DOWNLOAD_FINISHED;
                    }
                } else if(state == RecipeDownloadState.CANCELED) {
                    message = DownloadControlHandlerCallback.MSG_CANCELED;
                } else {
                    message = DownloadControlHandlerCallback.MSG_ERROR;
                }
            }

            LogUtil.logD(TAG, "requiredUpdateIds : " + result.requiredUpdateIds.size()
                    + ", requiredUpdateMusic : " + result.requiredUpdateMusicTitle.size());
            mDownloadControlHandler.obtainMessage(message, obj).sendToTarget();
        }
    }

    class DownloadControlHandlerCallback implements Handler.Callback {
        private static final int MSG_GET_TOTAL_CONTENT_LENGTH = 1;
        private static final int MSG_DOWNLOAD_RECIPE_AND_MUSIC = 2;
        private static final int MSG_DOWNLOAD_PROGRESS = 3;
        private static final int MSG_DOWNLOAD_FINISHED = 4;
        private static final int MSG_CANCELED = 5;
        private static final int MSG_ERROR = 6;
        /**
         * The codes are compared only within this callback, so they only need to differ from each
         * other.
         */
        private static final int MSG_UPDATE_CHECK_FINISHED = 0;

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_UPDATE_CHECK_FINISHED) {
                // Resetting before notifying means a client that calls getStatus or starts again
                // from the callback sees idle.
                resetInstance();
                if (mCallback != null) {
                    Object[] obj = (Object[])msg.obj;
                    for (IRecipeDownloadCallback callback : mCallback) {
                        callback.onUpdateCheckFinished((RecipeDownloadResult)obj[0]);
                    }
                }
            } else if (msg.what == MSG_GET_TOTAL_CONTENT_LENGTH) {
                // The update task is done; dropping it leaves cancel to reach only the length
                // task.
                mUpdateTask = null;
                Object[] obj = (Object[])msg.obj;
                RecipeDownloadResult result = (RecipeDownloadResult)obj[0];
                List<ResponseRecipe> responseRecipes = (List<ResponseRecipe>)obj[1];
                // A cancel that arrives after the update task succeeded but before this message is
                // caught here, because no running task is left to report CANCELED.
                if (!mIsCanceled) {
                    List<String> urls = getRequiredUpdateUrls(result, responseRecipes);
                    mTotalContentLengthTask = new TotalContentLengthGetterTask(getApplicationContext());
                    mTotalContentLengthTask.getTotalContentLength(urls, new TotalContentLengthListener(result, responseRecipes));
                    mState = DOWNLOAD_STATE_TOTAL_CONTENT_LENGTH_RUNNING;
                } else {
                    callBackCanceled(result);
                }
            } else if(msg.what == MSG_DOWNLOAD_RECIPE_AND_MUSIC) {
                mTotalContentLengthTask = null;
                Object[] obj = (Object[]) msg.obj;
                RecipeDownloadResult result = (RecipeDownloadResult)obj[0];
                List<ResponseRecipe> responseRecipes = (List<ResponseRecipe>)obj[1];
                // Unboxes the Long stored by TotalContentLengthListener.
                long totalContentLength = (long)obj[2];
                // Same check as the length hand-off: a cancel that arrives between phases ends the
                // run here.
                if (!mIsCanceled) {
                    mRecipeMusicDownloader = new RecipeMusicDownloader(getApplicationContext());
                    mRecipeMusicDownloader.start(result, responseRecipes, new RecipeMusicDownloaderListener(), totalContentLength);
                    mState = DOWNLOAD_STATE_RECIPE_MUSIC_DOWNLOAD_RUNNING;
                } else {
                    callBackCanceled(result);
                }
            } else if(msg.what == MSG_DOWNLOAD_PROGRESS) {
                if (mCallback != null) {
                    Object[] obj = (Object[])msg.obj;
                    for (IRecipeDownloadCallback callback : mCallback) {
                        // Both values are boxed Longs from the listeners; the casts unbox them.
                        callback.onDownloadProgress((long)obj[0], (long)obj[1]);
                    }
                }
            } else if(msg.what == MSG_DOWNLOAD_FINISHED) {
                resetInstance();
                if (mCallback != null) {
                    Object[] obj = (Object[])msg.obj;
                    for (IRecipeDownloadCallback callback : mCallback) {
                        callback.onDownloadFinished((RecipeDownloadResult)obj[0]);
                    }
                }
            } else if(msg.what == MSG_CANCELED) {
                // Every listener puts the result first in the array, so this works whichever phase
                // was canceled.
                Object[] obj = (Object[])msg.obj;
                RecipeDownloadResult result = (RecipeDownloadResult)obj[0];
                callBackCanceled(result);
            } else if(msg.what == MSG_ERROR) {
                // An error ends the run like success does, returning to idle before onError.
                resetInstance();
                if (mCallback != null) {
                    Object[] obj = (Object[])msg.obj;
                    for (IRecipeDownloadCallback callback : mCallback) {
                        callback.onError((RecipeDownloadResult)obj[0]);
                    }
                }
            }
            // Returning false also runs the Handler's own handleMessage, which does nothing here
            // because the Handler is not subclassed.
            return false;
        }
    }

    /**
     * Used by the MSG_CANCELED path and by both hand-off checks, so clients get onCanceled only
     * after the run is back at idle.
     */
    private void callBackCanceled(RecipeDownloadResult result) {
        resetInstance();
        if (mCallback != null) {
            for (IRecipeDownloadCallback callback : mCallback) {
                callback.onCanceled(result);
            }
        }
    }
}
