/*
 * Shared base for the downloaders. It holds the context and the HttpExecutor currently in use,
 * which another thread can abort through cancel().
 */
package com.velnenor.moviecreator.rmm.highlight.impl.theme.template;

import android.content.Context;

import com.velnenor.moviecreator.rmm.util.FileUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.io.File;

class DownloadBase {
    protected Context mContext;
    protected volatile HttpExecutor mExecutor = null;

    public DownloadBase(Context context) {
        mContext = context;
    }

    protected void cancel(String tag) {
        LogUtil.logD(tag, "cancel");
        // Read into a local because the downloading thread may null the volatile field between the
        // check and the call.
        HttpExecutor executor = mExecutor;
        if (executor != null) {
            executor.cancel();
        }
    }

    /**
     * True when the free space on the path's parent is at least length; equal is enough, and a
     * negative length always passes.
     */
    protected boolean availableStorage(String path, long length) {
        boolean ret = true;
        File directory = new File(path);
        long free = FileUtil.getAvailableStorageSize(directory.getParent());
        if (free < length) {
            ret = false;
        }
        return ret;
    }
}
