/*
 * Runs clustering and digest pick-up for one highlight creator on a background thread, and reports
 * per-cluster progress and the final results to a listener on the main thread. doInBackground
 * first reaches the creator's clustering object through reflection and gathers all clusters. For
 * each cluster it then reads the photo set, the video set and the name by reflection and passes
 * the sets to the picker of the creator's strategy. Each cluster becomes one
 * ContentsPickerTestResult that holds both the full sets and the picked ones. Failures are logged,
 * not thrown: a clustering failure yields a null result, and a failure on one cluster drops only
 * that cluster.
 */
package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;
import android.os.AsyncTask;

import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCluster;
import com.velnenor.moviecreator.rmm.highlight.impl.LocalMetadataFetcher;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.util.LogUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A task (asynchronous process) which is executed for debugging creating HL.
 */
public class ContentsPickerDebugTask
    extends AsyncTask<HighlightCreator<PhotoData, VideoData, HighlightCluster>,
                      Integer,
                      List<ContentsPickerTestResult>> {

    private final Context mContext;

    private final IHighlightPicker.HighlightType mType;
    private final int mMaxContentsNum;
    private final IContentsPickerDebugTaskListener mListener;

    /**
     * Passed to every getClusters call as the source of media metadata.
     */
    private LocalMetadataFetcher mMetaDataFetcher = new LocalMetadataFetcher();

    /**
     * An interface for Listener to receive progress and complete event.
     */
    public interface IContentsPickerDebugTaskListener {
        /**
         * Called when pickup process is completed.
         * @param test The result of the test
         */
        void onComplete(List<ContentsPickerTestResult> test);

        /**
         * Called after one cluster is dealt.
         * @param allNumber Number of cluster
         * @param progressNum Number of dealt cluster currently.
         */
        void onProgress(int allNumber, int progressNum);
    }

    /**
     * Constructor of ContentsPickerDebugTask.
     *
     * @param context Context
     * @param type HighlightType
     * @param maxContentsNum Max number of (photo and video) contents.
     * @param listener Listener to receive progress and complete event.
     */
    public ContentsPickerDebugTask(Context context,
                                   IHighlightPicker.HighlightType type,
                                   int maxContentsNum,
                                   IContentsPickerDebugTaskListener listener){
        super();

        mContext = context;
        mType = type;
        mMaxContentsNum = maxContentsNum;
        mListener = listener;
    }

    @Override
    protected List<ContentsPickerTestResult> doInBackground(
                    HighlightCreator<PhotoData, VideoData, HighlightCluster> ... creator) {

        // Only the first creator passed to execute is used.
        HighlightCreator<PhotoData, VideoData, HighlightCluster> highlightCreator = creator[0];

        List<ContentsPickerTestResult> pickupResults = null;

        List<HighlightCluster> clusters = clusteringContents(highlightCreator, mContext);
        // A null list means clustering failed, so no progress is published and onComplete receives
        // null. An empty list still produces an empty, non-null result list.
        if (clusters != null) {
            // The first report of zero done out of the total lets the dialog show the cluster
            // count before the first cluster finishes.
            publishProgress(clusters.size(), 0);

            pickupResults = pickupDigest(
                            clusters, highlightCreator, mType, mMaxContentsNum, mContext);
        }

        return pickupResults;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        // The values arrive in the order publishProgress received them: the total first, then the
        // number done.
        mListener.onProgress(values[0], values[1]);
    }

    @Override
    protected void onPostExecute(List<ContentsPickerTestResult> result) {
        super.onPostExecute(result);

        mListener.onComplete(result);
    }

    private List<HighlightCluster> clusteringContents(
                    HighlightCreator<PhotoData, VideoData, HighlightCluster> highlightCreator,
                    Context context) {

        List<HighlightCluster> clusters = null;
        try {
            // contentsCluster is looked up on HighlightCreator itself, made accessible and then
            // invoked on the given creator. Any reflection or clustering exception lands in the
            // catch below and leaves clusters null.
            Method getContentCluster = HighlightCreator.class.getDeclaredMethod("contentsCluster");
            getContentCluster.setAccessible(true);

            @SuppressWarnings("unchecked")
            ContentsCluster<PhotoData, VideoData, HighlightCluster> cluster =
                (ContentsCluster<PhotoData, VideoData, HighlightCluster>)
                    getContentCluster.invoke(highlightCreator);

            if (cluster != null) {
                // Clusters with a start argument of -1 and the current time as the end. The
                // returned set is copied into a list so that it has a size and an iteration order
                // for the progress reports.
                Set<HighlightCluster> clustered = cluster.getClusters(
                                                    mMetaDataFetcher, -1L, System.currentTimeMillis(), context);
                if (clustered != null) {
                    clusters = new ArrayList<>(clustered);
                } else {
                    // A null set from getClusters counts as zero clusters. A null clustering
                    // object instead leaves clusters null, and the caller treats that as a
                    // failure.
                    clusters = new ArrayList<>();
                }

                if (clusters != null) {
                    LogUtil.logW("DigestDebug", "Clustered : " + clusters.size());
                }
            }
        } catch (Exception e) {
            LogUtil.logW("DigestDebug", "Failed to cluster - " + e.getMessage());
        }
        return clusters;
    }

    private List<ContentsPickerTestResult> pickupDigest(
                    List<HighlightCluster> clusters,
                    HighlightCreator<PhotoData, VideoData, HighlightCluster> highlightCreator,
                    IHighlightPicker.HighlightType type,
                    int maxContentsNum,
                    Context context) {

        List<ContentsPickerTestResult> results = new ArrayList<>();
        int i = 0;
        // Clusters are handled in list order, and the results keep that order, minus any cluster
        // that throws.
        for (HighlightCluster c : clusters) {
            try {
                // Get video source and pickup result
                @SuppressWarnings("unchecked")
                Set<VideoData> videoSource = (Set<VideoData>)
                        HighlightClusterBase.class.getDeclaredField("videoData").get(c);

                // The strategy is cast to HighlightCreationStrategyThemeBase to reach its picker.
                // For a strategy of another type the cast throws, and the catch below skips this
                // cluster.
                Set<PickedVideo> pickedVideo =
                        ((HighlightCreationStrategyThemeBase)highlightCreator.getHighlightCreationStrategy())
                                .highlightPicker().pickupHighlightCuts(context, videoSource, type, maxContentsNum);

                // Get photo source and pickup result
                @SuppressWarnings("unchecked")
                Set<PhotoData> photoSource = (Set<PhotoData>)
                        HighlightClusterBase.class.getDeclaredField("photoData").get(c);

                Set<PickedPhoto> pickedPhoto =
                        ((HighlightCreationStrategyThemeBase)highlightCreator.getHighlightCreationStrategy())
                                .highlightPicker().pickupHighlightPhoto(context, photoSource, type, maxContentsNum);


                // Source and Output each copy their sets into new lists, in the sets' iteration
                // order.
                ContentsPickerTestResult.Source source =
                        new ContentsPickerTestResult.Source(photoSource, videoSource);
                ContentsPickerTestResult.Output out =
                        new ContentsPickerTestResult.Output(pickedPhoto, pickedVideo);

                String name = (String)
                                HighlightClusterBase.class.getDeclaredField("name").get(c);

                results.add(new ContentsPickerTestResult(name, source, out));

            } catch (Exception e) {
                LogUtil.logW("DigestDebug", "Failed to pick up - " + e.getMessage());
            }

            // Progress is published after every cluster, failed ones included, so the last report
            // equals the total.
            publishProgress(clusters.size(), ++i);
        }
        return results;
    }
}
