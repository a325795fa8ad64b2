package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.content.Context;

import com.velnenor.moviecreator.util.LogUtil;

import java.io.IOException;
import java.util.List;

class TotalContentLengthGetter {

    private static final String TAG = TotalContentLengthGetter.class.getSimpleName();
    private Context mContext;
    private HttpExecutor mExecutor = null;

    TotalContentLengthGetter(Context context) {
        mContext = context;
    }

    TotalContentLengthGetterResult getTotalContentLength(
            List<String> musicUrls, ThemeTemplateMusicDownloader downloader) {
        LogUtil.logD(TAG, "getTotalContentLength urls size : " + musicUrls.size());
        // Stays IO_ERROR with a zero total when no https URL is requested, and the downloader then
        // drops that element.
        ThemeDownloadResultStatus state = ThemeDownloadResultStatus.IO_ERROR;

        long totalContentLength = 0;
        mExecutor = new HttpExecutor(mContext);
        for (String url : musicUrls) {
            if (url.startsWith("https://") && !downloader.isCancelled()) {
                HttpExecutor.HttpExecutorResult result = mExecutor.executeHttpGet(url, downloader, false);
                state = result.status;
                if (state == ThemeDownloadResultStatus.SUCCEEDED) {
                    try {
                        // A negative length, as when the server sends none, counts as zero. An
                        // IOException is logged and that URL adds nothing.
                        totalContentLength += (long) Math.max(0, result.connection.getContentLength());
                    } catch (IOException e) {
                        LogUtil.logE(TAG, " Exception : " + e);
                    }
                } else {
                    // On the first failure the URL is removed from the caller's list and the loop
                    // stops, so the returned status is that failure. The break also keeps the
                    // for-each from continuing after the removal.
                    musicUrls.remove(url);
                    break;
                }
            }
        }
        mExecutor.disconnect();
        mExecutor = null;

        return new TotalContentLengthGetterResult(state, totalContentLength);
    }

    void cancel() {
        LogUtil.logD(TAG, "cancel");
        HttpExecutor executor = mExecutor;
        if (executor != null) {
            executor.cancel();
        }
    }

    static class TotalContentLengthGetterResult {

        final ThemeDownloadResultStatus status;
        final long totalContentLength;

        TotalContentLengthGetterResult(ThemeDownloadResultStatus status, long totalContentLength) {
            this.status = status;
            this.totalContentLength = totalContentLength;
        }
    }
}
