package com.velnenor.moviecreator.rmm.recipe;

import android.content.Context;

import com.velnenor.moviecreator.rmm.util.FileUtil;

import java.io.File;

/**
 * Base class of handling download action for recipe and music.
 */
class DownloadBase {
    protected Context mContext = null;
    /**
     * Running byte count over the files this instance has downloaded. It is passed on as the base
     * offset for progress.
     */
    protected long mDownloadedLength = 0;

    protected HttpExecutor mExecutor = null;

    /**
     * Constructor.
     * @param context The context.
     */
    public DownloadBase(Context context) {
        mContext = context;
        mDownloadedLength = 0;
    }

    /**
     * Checks storage state.
     * @param filePath for writing download data.
     * @param contentLength the content length of download file.
     * @return {@code true} if there is enough free space, {@code false} if not.
     */
    protected boolean availableStorage(final String filePath, long contentLength) {
        // File creation
        File file = new File(filePath);
        long availableSize = FileUtil.getAvailableStorageSize(file.getParent());
        // Compares only the free space of the parent directory with the body length.
        if (availableSize < contentLength) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Start downloading recipe / music.
     * @param filePath for writing download data.
     * @param executorResult for writing download data.
     * @param totalContentLength the total length of contents.(bytes)
     * @param downloader the downloader.
     * @param listener the listener.
     * @return RecipeDownloadState the download state.
     */
    protected RecipeDownloadState contentDownload(final String filePath,
                                                  HttpExecutor.HttpExecutorResult executorResult,
                                                  long totalContentLength,
                                                  final RecipeMusicDownloader downloader,
                                                  final IDownloadTaskListener listener) {

        RecipeDownloadState ret = RecipeDownloadState.IO_ERROR;
        ContentsDownloaderListener contentsDownloaderListener =
                new ContentsDownloaderListener(listener);

        // The progress offset is mDownloadedLength, so successive files report one growing total.
        ret = ContentsDownloader.contentsDownload(filePath,
                executorResult.response,
                mDownloadedLength,
                totalContentLength,
                downloader,
                contentsDownloaderListener);
        if (ret != RecipeDownloadState.SUCCEEDED) {
            // Any non-success, including cancel or timeout, deletes the partial file so no
            // truncated file remains at filePath.
            FileUtil.deleteFile(filePath);
        } else {
            // Only a successful download advances the total, to the last cumulative value
            // reported. For example, 1000 before plus a 500-byte file gives 1500.
            mDownloadedLength = Math.max(mDownloadedLength,
                    contentsDownloaderListener.getDownloadedLength());
        }
        return ret;
    }

    /**
     * Receives events of ContentsDownloader.
     */
    protected static class ContentsDownloaderListener implements
            ContentsDownloader.IContentsDownloaderListener {
        private IDownloadTaskListener mListener;
        private long mDownloadedLength;

        /**
         * Constructor.
         * @param listener for notifying {@code IDownloadTaskListener.onDownloadProgress}.
         */
        ContentsDownloaderListener(IDownloadTaskListener listener) {
            mListener = listener;
            mDownloadedLength = 0;
        }

        @Override
        public void onProgress(final long downloaded, final long total) {
            // Keeps the last cumulative count so contentDownload can store it after success. The
            // task listener may be null.
            mDownloadedLength = downloaded;
            if (mListener != null) {
                mListener.onDownloadProgress(downloaded, total);
            }
        }

        /**
         * The downloaded size which was last notified through onProgress.
         * @return The downloaded size.
         */
        long getDownloadedLength() {
            return mDownloadedLength;
        }
    }
}
