package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;
import android.content.Intent;

import com.velnenor.moviecreator.rmm.project.WritableProject;

import java.util.List;
import java.util.Set;

/**
 * Creator for past event.
 */
public class PastEventCreator<P, V, C extends HighlightClusterBase<P, V>> extends HighlightCreator<P, V, C> {

    private final Context mContext;
    private final HighlightCreator<P, V, C> mHighlightCreator;

    /**
     * Constructor.
     * 
     * @param context Application context.
     * @param hc Creator to delegate to.
     */
    public PastEventCreator(Context context, HighlightCreator<P, V, C> hc) {
        super(false);
        mContext = context;
        mHighlightCreator = hc;
    }

    /**
     * We do nothing.
     * 
     * @see HighlightCreator#compound(android.content.Context, IHighlightTheme[], java.lang.String, java.util.List)
     */
    @Override
    protected WritableProject compound(Context context,
            IHighlightTheme[] themeCandidates,
            String title,
            List<PickedContent> targetContents) {
        // No project is composed, and the result is always null.
        return null;
    }

    /**
     * Delegates to the wrapped creator.
     * 
     * @see HighlightCreator#highlightCreateFailure(android.content.Context, IHighlightTheme, java.lang.String,
     * java.util.List)
     */
    @Override
    protected void highlightCreateFailure(Context context,
            IHighlightTheme highlightTheme,
            String title,
            List<PickedContent> targetContents) {
        // Failures are handled exactly as the wrapped creator handles them, with the same
        // arguments.
        mHighlightCreator.highlightCreateFailure(context, highlightTheme, title, targetContents);
    }

    /**
     * Function for extraction.
     * 
     * @see HighlightCreator#contentsCluster()
     */
    @Override
    public ContentsCluster<P, V, C> contentsCluster() {
        // This returns whatever the wrapped creator returns. No cluster of this class's own is
        // created.
        return mHighlightCreator.contentsCluster();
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
     * {@inheritDoc}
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
     * Delegates to the wrapped creator.
     * 
     * @see HighlightCreator#prefKeyForLastQueriedTime()
     */
    @Override
    protected String prefKeyForLastQueriedTime() {
        // Shares the wrapped creator's key. updateLastQueriedTime does nothing here, so this
        // creator never writes under that key.
        return mHighlightCreator.prefKeyForLastQueriedTime();
    }


    /**
     * We do nothing.
     * 
     * @see HighlightCreator#getLastQueriedTime(android.content.Context)
     */
    @Override
    protected long getLastQueriedTime(Context context) {
        // Always 0, whatever is stored under the shared key.
        return 0;
    }


    /**
     * Generate latest queried time from the last queried time of the wrapped creator.
     * 
     * @see HighlightCreator#generateLatestQueriedTime()
     */
    @Override
    protected long generateLatestQueriedTime() {
        // The result is one below the wrapped creator's last queried time, so it lies before that
        // time. Example: 1000 gives 999. The value -1 gives 0.
        long ninjaTime = mHighlightCreator.getLastQueriedTime(mContext);
        return ninjaTime != -1 ? ninjaTime - 1 : 0;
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

}
