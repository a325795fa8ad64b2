/*
 * Configures HighlightCreator to make highlights from the photos and videos whose paths contain
 * "555ANDRO". The metadata fetcher filters by path, AllContentsCluster groups the contents by
 * taken date, and the strategy supplies the two pickers, the RANDOM theme flavor and a fixed
 * title. The constructor installs the strategy, so it is in place before create is called. The
 * scheduling and preference hooks return -1 or null, and the tracking name is empty.
 */
package com.velnenor.moviecreator.rmm.debug.highlight;

import android.content.Context;
import android.content.Intent;

import com.velnenor.moviecreator.rmm.highlight.ContentsCluster;
import com.velnenor.moviecreator.rmm.highlight.HighlightCreationStrategyThemeBase;
import com.velnenor.moviecreator.rmm.highlight.HighlightCreator;
import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.IMetaDataFetcher;
import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCluster;
import com.velnenor.moviecreator.rmm.highlight.impl.LocalMetadataFetcher;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.highlight.impl.locationcluster.LocationClusterBase;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;

import java.util.Set;

public class AllContentsHighlightCreator extends
        HighlightCreator<PhotoData, VideoData, HighlightCluster> {

    private LocalMetadataFetcher mMetadataFetcher = new LocalMetadataFetcher() {
        @Override
        protected boolean isTargetFolder(String path) {
            // Substring match anywhere in the path, not only on the last folder name.
            return path.contains("555ANDRO");
        }
    };

    /**
     * The field initializer runs before the constructor body, so the strategy exists when
     * setHighlightCreationStrategy is called.
     */
    HighlightCreationStrategyThemeBase<PhotoData, VideoData, HighlightCluster> mStrategy =
            new HighlightCreationStrategyThemeBase<PhotoData, VideoData, HighlightCluster>() {

                @Override
                public IHighlightPicker<PhotoData, VideoData> highlightNonMetadataPicker() {
                    // Contents without metadata yield nothing, since AllContentsNoMetaPicker
                    // returns empty collections.
                    return new AllContentsNoMetaPicker();
                }

                @Override
                public IHighlightPicker<PhotoData, VideoData> highlightPicker() {
                    return new AllContentsPicker();
                }

                @Override
                protected HighlightThemeSelector.Flavor flavor() {
                    return HighlightThemeSelector.Flavor.RANDOM;
                }

                @Override
                protected String createHighlightTitle(Context context, long start, long end,
                        Set<LocationClusterBase> locationClusters) {
                    // The title is the same for every highlight and ignores the dates and
                    // locations.
                    return "All contents creation";
                }

                @Override
                protected String trackingName() {
                    // Defers to the outer class, which returns an empty name.
                    return AllContentsHighlightCreator.this.trackingName();
                }
            };

    public AllContentsHighlightCreator() {
        super(false);
        setHighlightCreationStrategy(mStrategy);
    }

    @Override
    protected ContentsCluster<PhotoData, VideoData, HighlightCluster> contentsCluster() {
        return new AllContentsCluster();
    }

    @Override
    protected IMetaDataFetcher<PhotoData, VideoData> metadataFetcher() {
        return mMetadataFetcher;
    }

    /**
     * Returns -1; AllContentsCreationTask calls create directly rather than scheduling it.
     */
    @Override
    protected long nextKickedTime(Context ctx) {
        return -1;
    }

    @Override
    protected Intent kickerIntent(Context ctx) {
        return null;
    }

    @Override
    protected String prefKeyForLastQueriedTime() {
        return null;
    }

    @Override
    protected String trackingName() {
        return "";
    }
}
