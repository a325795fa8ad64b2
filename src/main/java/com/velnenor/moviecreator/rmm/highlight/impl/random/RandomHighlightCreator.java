/*
 * Wires the random-highlight parts into the generic HighlightCreator. RandomCluster groups the
 * contents and LocalMetadataFetcher reads them. RandomHighlightPicker handles items with metadata
 * and NonMetadataContentsPicker handles items without. An anonymous strategy, installed by the
 * constructor right after the base constructor, supplies the RANDOM theme flavor and
 * RandomAutoTitle titles. The last-queried time is kept under its own preference key and generated
 * from the current clock. No automatic runs are scheduled, since kickerIntent returns null and
 * nextKickedTime returns 0.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.random;

import android.content.Context;
import android.content.Intent;

import com.velnenor.moviecreator.rmm.highlight.ContentsCluster;
import com.velnenor.moviecreator.rmm.highlight.HighlightCreationStrategyThemeBase;
import com.velnenor.moviecreator.rmm.highlight.HighlightCreator;
import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.IMetaDataFetcher;
import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCluster;
import com.velnenor.moviecreator.rmm.highlight.impl.LocalMetadataFetcher;
import com.velnenor.moviecreator.rmm.highlight.impl.NonMetadataContentsPicker;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.highlight.impl.autotitle.RandomAutoTitle;
import com.velnenor.moviecreator.rmm.highlight.impl.locationcluster.LocationClusterBase;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;

import java.util.Calendar;
import java.util.Set;

public class RandomHighlightCreator extends HighlightCreator<PhotoData, VideoData, HighlightCluster> {

    /**
     * Returned by prefKeyForLastQueriedTime as the key under which this creator's last-queried
     * time is stored.
     */
    private static final String PREF_KEY_LAST_QUERY_TIME =
            "pref_key_random_cluster_last_query_time";

    private RandomHighlightPicker mRandomPicker = new RandomHighlightPicker();
    private RandomCluster mRandomCluster = new RandomCluster();
    private LocalMetadataFetcher mMetaDataFetcher = new LocalMetadataFetcher();
    private NonMetadataContentsPicker<PhotoData, VideoData> mNonMetadataContentsPicker =
            new NonMetadataContentsPicker<PhotoData, VideoData>();

    /**
     * Theme-based strategy whose hooks hand back this creator's own picker instances and tracking
     * name, so strategy and creator share the same pickers.
     */
    private HighlightCreationStrategyThemeBase<PhotoData, VideoData, HighlightCluster> mStrategy =
            new HighlightCreationStrategyThemeBase<PhotoData, VideoData, HighlightCluster>() {

        @Override
        protected HighlightThemeSelector.Flavor flavor() {
            return HighlightThemeSelector.Flavor.RANDOM;
        }

        @Override
        public IHighlightPicker<PhotoData, VideoData> highlightPicker() {
            return mRandomPicker;
        }

        @Override
        public IHighlightPicker<PhotoData, VideoData> highlightNonMetadataPicker() {
            return mNonMetadataContentsPicker;
        }

        @Override
        protected String createHighlightTitle(Context context, long timeStampStart,
                long timeStampEnd, Set<LocationClusterBase> clusters) {
            return RandomAutoTitle.buildTitle(context, timeStampStart, timeStampEnd, clusters);
        }

        @Override
        protected String trackingName() {
            // The qualified this reaches the outer creator's method, so strategy and creator
            // report the same name, "Random".
            return RandomHighlightCreator.this.trackingName();
        }
    };

    /**
     * Constructor.
     */
    public RandomHighlightCreator() {
        super(false);
        setHighlightCreationStrategy(mStrategy);
    }

    @Override
    protected long generateLatestQueriedTime(Context context) {
        // The latest queried time is simply the wall-clock time at the moment of the call.
        return Calendar.getInstance().getTimeInMillis();
    }

    @Override
    protected String prefKeyForLastQueriedTime() {
        return PREF_KEY_LAST_QUERY_TIME;
    }

    /**
     * Clamps a stored last-queried time that lies in the future: if it is later than now, it is
     * overwritten with now. The stored value is read through a fresh RandomHighlightCreator, which
     * uses the same preference key.
     */
    public void correctLastQueriedTime(Context context) {
        Calendar current = Calendar.getInstance();
        RandomHighlightCreator random = new RandomHighlightCreator();
        long last = random.getLastQueriedTime(context);
        if (current.getTimeInMillis() < last) {
            updateLastQueriedTime(context, current.getTimeInMillis());
        }
    }

    @Override
    protected ContentsCluster<PhotoData, VideoData, HighlightCluster> contentsCluster() {
        return mRandomCluster;
    }

    @Override
    protected IMetaDataFetcher<PhotoData, VideoData> metadataFetcher() {
        return mMetaDataFetcher;
    }

    @Override
    protected String trackingName() {
        return "Random";
    }

    @Override
    protected Intent kickerIntent(Context context) {
        //Auto generation of random highlight not supported.
        return null;
    }

    @Override
    protected long nextKickedTime(Context context) {
        // Auto generation of random highlight not supported.
        return 0;
    }

}
