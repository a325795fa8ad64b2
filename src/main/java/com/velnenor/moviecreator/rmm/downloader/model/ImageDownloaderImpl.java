/*
 * Runs an HTTPS image download on the inherited executor and turns the repository's final status
 * into one listener callback posted through the inherited Handler: onDownloadFinished for SUCCESS,
 * onCanceled for CANCELED, onError otherwise. On CANCELED or failure the files already saved are
 * deleted before the callback is posted. finish interrupts the single repository, which stays
 * interrupted, so downloads started afterwards end in onCanceled.
 */
package com.velnenor.moviecreator.rmm.downloader.model;

import static com.velnenor.moviecreator.rmm.debug.LogTags.UTIL;

import android.os.Handler;
import android.text.TextUtils;

import com.velnenor.moviecreator.rmm.downloader.data.HttpsImageDownloadRepository;
import com.velnenor.moviecreator.rmm.downloader.data.HttpsImageDownloadRepositoryImpl;
import com.velnenor.moviecreator.rmm.http.DownloadResultStatus;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogDump;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.util.FileUtil;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ExecutorService;

public class ImageDownloaderImpl extends DownloaderThreadExecutor implements ImageDownloader {

    /**
     * No-op listener so mListener is never null and callbacks need no null checks.
     */
    private static final ImageDownloaderListener sNullListener = new ImageDownloaderListener() {

        @Override
        public void onDownloadFinished(final HashMap<String, String> result) {
            //Do nothing
        }

        @Override
        public void onCanceled(DownloadResultStatus downloadResultStatus) {
            //Do nothing
        }

        @Override
        public void onError(DownloadResultStatus downloadResultStatus) {
            //Do nothing
        }

        @Override
        public void onDownloadProgress(int completeNum, int maxNum) {
            //Do nothing
        }
    };

    private HttpsImageDownloadRepository mRepository;

    private ImageDownloaderListener mListener = sNullListener;

    public ImageDownloaderImpl(final ExecutorService executorService, final Handler handler) {
        super(executorService, handler);
        mRepository = new HttpsImageDownloadRepositoryImpl();
    }

    @Override
    public void setListener(ImageDownloaderListener listener) {
        // Passing null restores the no-op listener instead of storing null.
        mListener = (listener != null) ? listener : sNullListener;
    }

    @Override
    public void finish() {
        // May be called from any thread; a download in progress stops at its next flag check and
        // reports CANCELED.
        mRepository.interrupt();
    }

    @Override
    public void downloadImageWithSsl(final String dir, final Set<String> urls) {
        // Validated before scheduling so the exception reaches the caller rather than the executor
        // thread.
        if (TextUtils.isEmpty(dir)) {
            throw new IllegalArgumentException("dir is null or empty");
        }
        execute(new Runnable() {

            @Override
            public void run() {
                dispatchDownloadImageWithSsl(dir,urls);
            }
        });
    }

    private void dispatchDownloadImageWithSsl(final String dir, final Set<String> urls) {
        mRepository
            .download(dir, urls, new HttpsImageDownloadRepository.HttpsImageDownloadRepositoryListener() {
                @Override
                public void onDownloadedResult(final DownloadResultStatus status,
                    final HashMap<String, String> result) {
                    // Runs on the download thread; file deletion happens here, and only the
                    // listener call is posted.
                    Dog.d(UTIL, DogFood.arg("state", status).msg(new DogDump(result, false)));
                    if (status == DownloadResultStatus.SUCCESS) {
                        post(createDownloadImageSucceededTask(result));
                    } else if (status == DownloadResultStatus.CANCELED) {
                        // The map holds only files already written, so removing them leaves no
                        // saved images behind on cancel or error.
                        deleteFiles(result);
                        post(createDownloadImageCanceledTask(status));
                    } else {
                        deleteFiles(result);
                        post(createDownloadImageFailedTask(status));
                    }
                }

                @Override
                public void onDownloadProgress(int completeNum, int maxNum) {
                    // Progress is forwarded directly on the download thread, not posted, so unlike
                    // the other callbacks it does not go through the Handler.
                    mListener.onDownloadProgress(completeNum, maxNum);
                }
            });
    }

    /**
     * Deletes each saved file path, the map values; the URL keys are not used.
     */
    private void deleteFiles(final HashMap<String, String> files) {
        for (String file : files.values()) {
            FileUtil.deleteFile(file);
        }
    }

    /**
     * create task DownloadImageSucceededTask
     * @param result fetch image result
     * @return runnable
     */
    private Runnable createDownloadImageSucceededTask(
            final HashMap<String, String> result) {
        // mListener is read when the task runs, so whichever listener is set at delivery time
        // receives the result.
        return new Runnable() {

            @Override
            public void run() {
                mListener.onDownloadFinished(result);
            }
        };
    }

    /**
     * create task DownloadImageCanceledTask
     * @param downloadResultStatus fetch image result status
     * @return runnable
     */
    private Runnable createDownloadImageCanceledTask(final DownloadResultStatus downloadResultStatus) {
        return new Runnable() {

            @Override
            public void run() {
                mListener.onCanceled(downloadResultStatus);
            }
        };
    }

    /**
     * create task DownloadImageFailedTask
     * @param downloadResultStatus fetch image result status
     * @return runnable
     */
    private Runnable createDownloadImageFailedTask(final DownloadResultStatus downloadResultStatus) {
        return new Runnable() {

            @Override
            public void run() {
                mListener.onError(downloadResultStatus);
            }
        };
    }

}
