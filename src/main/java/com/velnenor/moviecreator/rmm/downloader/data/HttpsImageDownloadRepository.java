/*
 * Contract for saving a set of HTTPS image URLs into a directory, reporting progress counts and a
 * final status with a URL-to-file-path map, plus a way to stop.
 */
package com.velnenor.moviecreator.rmm.downloader.data;

import com.velnenor.moviecreator.rmm.http.DownloadResultStatus;

import java.util.HashMap;
import java.util.Set;

public interface HttpsImageDownloadRepository {
    public interface HttpsImageDownloadRepositoryListener {
        void onDownloadProgress(int completeNum, int maxNum);

        void onDownloadedResult(DownloadResultStatus status, HashMap<String, String> result);
    }

    void download(String dir, Set<String> urls, HttpsImageDownloadRepositoryListener listener);

    void interrupt();

}
