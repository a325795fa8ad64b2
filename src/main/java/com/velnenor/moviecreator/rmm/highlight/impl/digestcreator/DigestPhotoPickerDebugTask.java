/*
 * Runs the photo picker pipeline off the main thread. It reads photo metadata from local storage,
 * then passes the photos to DigestPhotoPickerInvoker.pickup with the BASIC highlight type and a
 * target of 20. The picked count is logged, and success is reported when the picked set is
 * non-null. Progress and completion reach the PhotoPickerProgressListener on the main thread.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.digestcreator;

import android.content.Context;
import android.os.AsyncTask;

import com.draratro.livecomic.DigestPhotoPicker;
import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.impl.LocalMetadataFetcher;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.HashSet;
import java.util.Set;

public class DigestPhotoPickerDebugTask extends AsyncTask<Void, String, Boolean> {

    interface PhotoPickerProgressListener {
        void onProgress(String msg);
        void onComplete(boolean isSuccess);
    }

    private PhotoPickerProgressListener mProgressListener;
    private Context mContext;

    DigestPhotoPickerDebugTask(PhotoPickerProgressListener listener, Context context) {
        this.mProgressListener = listener;
        this.mContext = context;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (result != null) {
            mProgressListener.onComplete(result);
        } else {
            mProgressListener.onComplete(false);
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Each publishProgress call here passes one string, so values[0] is the whole message.
        mProgressListener.onProgress(values[0]);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Collect photo meta
        LocalMetadataFetcher metaFetcher = new LocalMetadataFetcher();
        Set<PhotoData> photos = new HashSet<PhotoData>();
        // Uses -1 and the current time as the bounds, and fills photos in place.
        metaFetcher.getPhotoMeta(this.mContext, -1, System.currentTimeMillis(), photos, null);
        // The message is published after the fetch so the dialog can show how many photos go to
        // the picker.
        publishProgress("Start digestPhotoPicker with " + photos.size() + " contents");
        // Pick up good photo
        DigestPhotoPickerInvoker invoker = new DigestPhotoPickerInvoker();
        DigestPhotoPicker dpp = new DigestPhotoPicker();
        final int numToPick = 20;
        DigestPhotoPickerInvoker.ClassifiedPhotos ret =
                invoker.pickup(dpp,
                        photos,
                        IHighlightPicker.HighlightType.BASIC,
                        numToPick,
                        mContext);
        // The log compares the real count with the requested 20. Fewer can come back, and that
        // still counts as success.
        if (ret.picked != null) {
            LogUtil.logD("Done photo pickup",
                        "Picked up photos are " + ret.picked.size() + " (expected 20)");
        }
        // picked is null when initialize, setConfig or the pick call fails, or when no photo has
        // Palz meta. An empty but non-null set still reports success.
        return ret.picked != null;
    }
}
