package com.velnenor.moviecreator.rmm.highlight;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.project.uncompleted.UncompletedProjectFacade;
import com.velnenor.moviecreator.rmm.util.UriUtil;
import com.velnenor.moviecreator.util.LogUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
 * Compound latest highlight.
 */
public class LatestEventCreator<P, V, C extends HighlightClusterBase<P, V>> extends HighlightCreator<P, V, C> {
    private static final String TAG = "LatestEventCreator";

    private final Context mContext;
    private final HighlightCreator<P, V, C> mHighlightCreator;
    private final ContentsCluster<P, V, C> mLatestEventCluster;

    /**
     * Constructor.
     * 
     * @param context Application context.
     * @param hc Creator to delegate to.
     */
    public LatestEventCreator(Context context, HighlightCreator<P, V, C> hc) {
        super(false);
        mContext = context;
        mHighlightCreator = hc;
        // LatestEventCluster reads mHighlightCreator in its constructor, so it must be created
        // after mHighlightCreator is assigned.
        mLatestEventCluster = new LatestEventCluster();
    }

    /**
     * Update the uncompleted project from targets.
     * 
     * @param context The application context.
     * @param themeCandidates Theme candidates to choose from.
     * @param title Title of the highlight.
     * @param targetContents candidate contents.
     * @return Always null.
     */
    @Override
    protected WritableProject compound(Context context,
            IHighlightTheme[] themeCandidates,
            String title,
            List<PickedContent> targetContents) {

        // No project is built here. With a theme, the contents are recorded in the uncompleted
        // project. Without one, the existing uncompleted project is removed. Either way the result
        // is null.
        IHighlightTheme highlightTheme = selectHighlightTheme(context, themeCandidates);
        if (highlightTheme != null) {
            updateUncompletedProject(context, highlightTheme, title, targetContents);
        } else {
            removeUncompletedProject(context);
        }
        return null;
    }

    /**
     * 次回以降のためにuncompletedProjectを更新する
     *
     * @param context The application context.
     * @param highlightTheme Selected theme.
     * @param title Title of the highlight.
     * @param targetContents Contents to register.
     */
    private void updateUncompletedProject(final Context context,
            final IHighlightTheme highlightTheme,
            final String title,
            final List<PickedContent> targetContents) {

        final ContentResolver resolver = context.getContentResolver();
        // The theme's longest slot is stored as the required video duration. It is used only when
        // a new uncompleted project is inserted.
        final int requiredVideoDuration = highlightTheme.longestSlotDuration();
        int requiredContentsNum = getRequiredContentsNum(targetContents.size());

        long uncompletedProjectId = UncompletedProjectFacade
                .getLatestUncompletedProjectId(resolver);
        LogUtil.logD(TAG, "latestUncompletedProjectId:" + uncompletedProjectId);

        // An id of zero or less means there is no uncompleted project yet. A new one is inserted
        // and its id is taken from the returned Uri. Otherwise the low-priority contents of the
        // existing project are removed before the new contents are added.
        if (uncompletedProjectId <= 0) {
            // 未生成ビデオ情報の新規登録
            Uri uncompletedProjectUri = UncompletedProjectFacade.insertUncompletedProject(resolver
                    , requiredContentsNum, requiredVideoDuration);
            uncompletedProjectId = UriUtil.getId(uncompletedProjectUri);
        } else {
            // 不要なデータの削除
            UncompletedProjectFacade.deleteLowPriorityContents(resolver, uncompletedProjectId);
        }

        // The contents are added to whichever project was found or created above.
        UncompletedProjectFacade.insertPickedContents(resolver, uncompletedProjectId,
                targetContents);
    }

    /**
     * 必要なコンテンツ数の最低値を返します。
     */
    @Override
    protected int getMinimumRequiredContentsNum() {
        // This matches the lower bound in getRequiredContentsNum.
        return 5;
    }

    /**
     * 最適なコンテンツ数を算出します。
     * 上限と下限を掛けています。
     * 
     * @param targetSize Number of target contents.
     * @return Clamped number of contents.
     */
    private int getRequiredContentsNum(int targetSize) {
        // Clamps to 5..40 inclusive. Examples: 3 gives 5, 12 gives 12, 55 gives 40.
        int requiredContentsNum = targetSize;
        if (targetSize < 5) {
            requiredContentsNum = 5;
        } else if (targetSize > 40) {
            requiredContentsNum = 40;
        }

        LogUtil.logD(TAG, "requiredContentsNum:" + requiredContentsNum);
        return requiredContentsNum;
    }

    /**
     * Register the uncompleted project on failure.
     * 
     * @param context The application context.
     * @param highlightTheme Selected theme.
     * @param title Title of the highlight.
     * @param targetContents Contents to register.
     */
    @Override
    protected void highlightCreateFailure(Context context,
            IHighlightTheme highlightTheme,
            String title,
            List<PickedContent> targetContents) {
        // ここでも未生成ビデオ情報の登録を行う
        updateUncompletedProject(
                context,
                highlightTheme,
                title,
                targetContents);
    }

    /**
     * Get contents cluster for event.
     * 
     * @return The cluster for each event.
     */
    @Override
    public ContentsCluster<P, V, C> contentsCluster() {
        return mLatestEventCluster;
    }

    /**
     * Extract function to get highlight picker.
     * 
     * @return The picker of the wrapped creator.
     */
    @Override
    public IHighlightPicker<P, V> highlightPicker() {
        return mHighlightCreator.highlightPicker();
    }

    /**
     * Extract function to get metadata fetcher.
     * 
     * @return The fetcher of the wrapped creator.
     */
    @Override
    public IMetaDataFetcher<P, V> metadataFetcher() {
        return mHighlightCreator.metadataFetcher();
    }

    /**
     * Delegates to the wrapped creator.
     * 
     * @see HighlightCreator#highlightNonMetadataPicker()
     */
    @Override
    public IHighlightPicker<P, V> highlightNonMetadataPicker() {
        return mHighlightCreator.highlightNonMetadataPicker();
    }

    /**
     * @see HighlightCreator#nextKickedTime(android.content.Context)
     */
    @Override
    protected long nextKickedTime(Context context) {
        return -1;
    }

    /**
     * We do nothing.
     * 
     * @see HighlightCreator#kickerIntent(android.content.Context)
     */
    @Override
    protected Intent kickerIntent(Context context) {
        return null;
    }

    /**
     * @see HighlightCreator#prefKeyForLastQueriedTime()
     */
    @Override
    protected String prefKeyForLastQueriedTime() {
        // This creator uses its own key, unlike PastEventCreator, which reuses the wrapped
        // creator's key.
        return "pref_key_event_cluster_last_query_time";
    }

    /**
     * @see HighlightCreator#generateLatestQueriedTime()
     */
    @Override
    protected long generateLatestQueriedTime() {
        // Always the current wall-clock time in milliseconds.
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * @see HighlightCreator#updateLastQueriedTime(android.content.Context, long)
     */
    @Override
    protected void updateLastQueriedTime(Context context, long lastQueriedTime) {
        // We do nothing.
    }

    /**
     * Delegates to the wrapped creator.
     * 
     * @see HighlightCreator#getNewestTakenDate(HighlightClusterBase)
     */
    @Override
    protected long getNewestTakenDate(C cluster) {
        return mHighlightCreator.getNewestTakenDate(cluster);
    }

    /**
     * Delegates to the wrapped creator.
     * 
     * @see HighlightCreator#sortClusters(Set)
     */
    @Override
    protected List<C> sortClusters(Set<C> clusters) {
        return mHighlightCreator.sortClusters(clusters);
    }

    /**
     * @see HighlightCreator#trackingName()
     */
    @Override
    protected String trackingName() {
        return null;
    }

    /**
     * 不要である未生成プロジェクト情報を削除します。
     * 
     * @param context The application context.
     */
    private void removeUncompletedProject(Context context) {
        ContentResolver resolver = context.getContentResolver();
        long uncompletedProjectId = UncompletedProjectFacade
                .getLatestUncompletedProjectId(resolver);
        // Only a positive id refers to an existing project. Its contents are deleted before the
        // project itself.
        if (0 < uncompletedProjectId) {
            UncompletedProjectFacade.deleteLowPriorityContents(resolver, uncompletedProjectId);
            UncompletedProjectFacade.deleteUncompletedProject(resolver, uncompletedProjectId);
        }
    }

    /**
     * Class responsible for latest meta data query.
     */
    private class LatestEventCluster extends ContentsCluster<P, V, C> {
        private ContentsCluster<P, V, C> mCluster;

        /**
         * Constructor.
         */
        LatestEventCluster() {
            // The wrapped cluster is fetched once, at construction. A different instance returned
            // later by the wrapped creator is not seen here.
            mCluster = mHighlightCreator.contentsCluster();
        }

        /**
         * This must delegated.
         */
        @Override
        public C createOneCluster(Context context, Set<P> photo, Set<V> video) {
            return mCluster.createOneCluster(context, photo, video);
        }

        /**
         * Delegates to the wrapped cluster and removes the uncompleted project
         * when no clusters are returned.
         * 
         * @see ContentsCluster#doGetClusters(IMetaDataFetcher, long, long, Context)
         */
        @Override
        protected Set<C> doGetClusters(IMetaDataFetcher<P, V> metaDataFetcher,
                long startIncTime,
                long endExcTime,
                Context context) {
            Set<C> result = mCluster.doGetClusters(metaDataFetcher, startIncTime, endExcTime, context);
            // Only a null result removes the uncompleted project. An empty set leaves it in place.
            if (result == null) {
                removeUncompletedProject(context);
            }
            return result;
        }

        /**
         * We do nothing.
         * 
         * @see ContentsCluster#doCluster(java.util.Set, java.util.Set, android.content.Context)
         */
        @Override
        protected Set<C> doCluster(Set<P> updatedPhoto, Set<V> updatedVideo, Context context) {
            return null;
        }

    }

}
