package com.velnenor.moviecreator.rmm.downloader;

import com.velnenor.moviecreator.rmm.downloader.model.ImageDownloader;
import com.velnenor.moviecreator.rmm.downloader.model.ImageDownloaderImpl;
import com.velnenor.moviecreator.rmm.http.DownloadResultStatus;

import java.util.HashMap;
import java.util.Set;

/**
 * Controller class for downloading images.
 *
 * <pre>
 * Note: class must be instantiated in same UI thread("main thread") which has associated Looper.
 * Constructor sets Handler to the main Looper.
 * </pre>
 */
public class ImageDownloadController extends DownloadController {

    /**
     * State of download process.<br>
     * <ul>
     * <li>Idle: Idle (Initial State)</li>
     * <li>download running: Download is running</li>
     * <li>Cancelling: Cancelling</li>
     * </ul>
     */
    public static final int DOWNLOAD_STATE_IDLE = 0;
    public static final int DOWNLOAD_STATE_DOWNLOAD_RUNNING = 1;
    public static final int DOWNLOAD_STATE_CANCELLING = 2;

    /**
     * Only IDLE accepts a new download. After finish the state stays CANCELLING until init() runs
     * again.
     */
    private volatile int mState = DOWNLOAD_STATE_IDLE;

    private ImageDownloader.ImageDownloaderListener mImageDownloadListener =
            new ImageDownloader.ImageDownloaderListener() {
                @Override
                public void onDownloadProgress(int progress, int fileTotal) {
                    // Do nothing.
                }

                @Override
                public void onDownloadFinished(HashMap<String, String> mappingInfo) {
                    // The state goes back to IDLE before the listener is notified, so the listener
                    // may start the next download from inside the callback.
                    mState = DOWNLOAD_STATE_IDLE;
                    mListener.onDownloadSuccess(mappingInfo);
                }

                @Override
                public void onCanceled(DownloadResultStatus result) {
                    mState = DOWNLOAD_STATE_IDLE;
                    mListener.onDownloadFailed(result);
                }

                @Override
                public void onError(DownloadResultStatus resultStatus) {
                    mState = DOWNLOAD_STATE_IDLE;
                    mListener.onDownloadFailed(resultStatus);
                }
            };

    /**
     * A no-op fallback, so the callbacks never need null checks. setListener(null) switches back
     * to it.
     */
    private static final ImageDownloadControllerListener sNullListener =
            new ImageDownloadControllerListener() {

                @Override
                public void onDownloadSuccess(HashMap<String, String> mappingInfo) {
                    // Do Nothing.
                }

                @Override
                public void onDownloadFailed(DownloadResultStatus result) {
                    // Do nothing.
                }
            };

    private ImageDownloader mImageDownloader;
    private ImageDownloadControllerListener mListener = sNullListener;

    /**
     * Callback for the download process (success and error)
     */
    public interface ImageDownloadControllerListener {

        /**
         * Called when download was finished.
         *
         * @param mappingInfo The mapping of downloaded images to local paths
         */
        void onDownloadSuccess(HashMap<String, String> mappingInfo);

        /**
         * Called when download has failed.
         *
         * @param result result state of the download
         */
        void onDownloadFailed(DownloadResultStatus result);

    }

    /**
     * init() runs here, so this must be constructed on the main thread. Otherwise a null executor
     * and handler are passed to the downloader.
     */
    public ImageDownloadController() {
        init();
    }

    public void setListener(ImageDownloadControllerListener listener) {
        mListener = listener == null ? sNullListener : listener;
    }

    @Override
    public void init() {
        super.init();
        mState = DOWNLOAD_STATE_IDLE;
        initUseCases();
    }

    @Override
    public void finish() {
        super.finish();
        // While CANCELLING, download() returns false until init() is called again.
        mState = DOWNLOAD_STATE_CANCELLING;
        // The downloader is finished and its listener detached, so no late callback reaches
        // mListener.
        finalizeUseCases();
    }

    /**
     * Download images.
     *
     * @param idInfoDir directory for the downloaded images
     * @param imageObjects information of download
     * @return True if the download was started by this call.
     */
    public synchronized boolean download(String idInfoDir, Set<String> imageObjects) {

        boolean result = false;
        // Only one download runs at a time. A call while running or cancelling returns false, and
        // the listener gets no callback for that call.
        if (mState == DOWNLOAD_STATE_IDLE) {
            mState = DOWNLOAD_STATE_DOWNLOAD_RUNNING;
            mImageDownloader.downloadImageWithSsl(idInfoDir, imageObjects);
            result = true;
        }
        return result;
    }

    private void initUseCases() {
        // The downloader shares this controller's executor and handler.
        mImageDownloader = new ImageDownloaderImpl(mExecutor, mHandler);
        mImageDownloader.setListener(mImageDownloadListener);
    }

    private void finalizeUseCases() {
        if (mImageDownloader != null) {
            mImageDownloader.finish();
            mImageDownloader.setListener(null);
            mImageDownloader = null;
        }
    }

}
