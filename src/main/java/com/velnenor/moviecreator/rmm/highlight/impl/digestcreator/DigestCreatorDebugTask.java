/*
 * Runs the video digest pipeline off the main thread. It first gathers video metadata from local
 * storage into a set. It then hands that set to a DigestCreatorInvoker built around a
 * DigestCreator and a result parser, using the BASIC highlight type. The task reports success when
 * at least one DigestInfo comes back. Progress strings and the final result go to the
 * ProgressListener on the main thread, through AsyncTask's onProgressUpdate and onPostExecute.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.digestcreator;

import android.content.Context;
import android.os.AsyncTask;

import com.draratro.livecomic.DigestCreator;
import com.draratro.livecomic.DigestScoreXmlParser;
import com.draratro.livecomic.StoryboardXmlParser;
import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.impl.LocalMetadataFetcher;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;

import java.util.HashSet;
import java.util.Set;

public class DigestCreatorDebugTask extends AsyncTask<Void, String, Boolean> {

    /**
     * Both callbacks are invoked on the main thread by AsyncTask.
     */
    interface ProgressListener {
        void onProgress(String msg);
        void onComplete(boolean isSuccess);
    }

    private ProgressListener mProgressListener;
    private Context mContext;

    DigestCreatorDebugTask(ProgressListener listener, Context context) {
        this.mProgressListener = listener;
        this.mContext = context;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        // A null result is reported as failure, so the listener always receives a plain boolean.
        if (result != null) {
            mProgressListener.onComplete(result);
        } else {
            mProgressListener.onComplete(false);
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // Only the first string is forwarded, and every publishProgress call in this class passes
        // exactly one.
        mProgressListener.onProgress(values[0]);
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        publishProgress("Start collect video contents...");
        // Collect video meta
        Set<VideoData> videoData = new HashSet<VideoData>();
        LocalMetadataFetcher metaFetcher = new LocalMetadataFetcher();
        // Uses bounds of 0 and Long.MAX_VALUE, which cover every non-negative long, and fills
        // videoData in place.
        metaFetcher.getVideoMeta(this.mContext,
                0,
                Long.MAX_VALUE,
                videoData,
                null);

        // invoke digest creator
        DigestCreator digestCreator = new DigestCreator();
        DigestCreatorResultParser resultParser =
                new DigestCreatorResultParser(new DigestScoreXmlParser(),
                        new StoryboardXmlParser());
        DigestCreatorInvoker digestCreatorInvoker =
                new DigestCreatorInvoker(digestCreator,
                        resultParser);
        publishProgress("Start call digest creation... See the logcat.");
        Set<DigestInfo> digests =
                digestCreatorInvoker.invoke(videoData,
                        IHighlightPicker.HighlightType.BASIC,
                        true,
                        30000,
                        this.mContext);

        // Success means the invoker returned a non-empty set of digests; an empty set reports
        // failure.
        return digests.size() > 0;
    }
}
