/*
 * Builds highlights for a cluster of user-chosen contents by configuring the shared
 * HighlightCreator with a theme-based strategy. The constructor installs mStrategy. Its picker
 * selects cuts and photos through UserClusterHighlightPicker, its title comes from the taken-date
 * range and location clusters, and its themes come from the RANDOM flavor. Metadata is read per
 * URI through UserClusterMetadataFetcher, which receives mVideoCutHint so hinted videos start at a
 * given offset. Subclasses supply mUserCluster and may fill mVideoCutHint or override
 * trackingName.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.usercluster;

import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.ContentsCluster;
import com.velnenor.moviecreator.rmm.highlight.HighlightCreationStrategyThemeBase;
import com.velnenor.moviecreator.rmm.highlight.HighlightCreator;
import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.IHighlightTheme;
import com.velnenor.moviecreator.rmm.highlight.IMetaDataFetcher;
import com.velnenor.moviecreator.rmm.highlight.PickedContent;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.impl.LocalMetadataFetcher;
import com.velnenor.moviecreator.rmm.highlight.impl.autotitle.AutoTitleUtil;
import com.velnenor.moviecreator.rmm.highlight.impl.autotitle.EventAutoTitle;
import com.velnenor.moviecreator.rmm.highlight.impl.locationcluster.LocationCluster;
import com.velnenor.moviecreator.rmm.highlight.impl.locationcluster.LocationClusterBase;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;
import com.velnenor.moviecreator.rmm.util.RandomUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Creates highlights from a {@link UserCluster}.
 */
public abstract class UserClusterHighlightCreator extends HighlightCreator<UserClusterPhoto, UserClusterVideo, UserHighlightCluster> {

    private static final String TAG = UserClusterHighlightCreator.class.getSimpleName();

    /**
     * Cut hints given to every fetcher built by metadataFetcher(). The fetcher copies the set
     * before matching, so hints are never consumed here. VideoCutHint keeps Object equality, so
     * two hints for the same uri are both kept.
     */
    protected Set<VideoCutHint> mVideoCutHint = new HashSet<VideoCutHint>();
    /**
     * Returned unchanged by contentsCluster(); it stays null unless a subclass assigns it.
     */
    protected UserCluster mUserCluster;

    protected UserClusterHighlightCreator() {
        // mStrategy has a field initializer. Java runs field initializers after super() returns
        // and before the rest of this body, so mStrategy is already built when it is handed over
        // on the next line.
        super(true);
        setHighlightCreationStrategy(mStrategy);
    }

    @Override
    protected ContentsCluster<UserClusterPhoto, UserClusterVideo, UserHighlightCluster> contentsCluster() {
        return mUserCluster;
    }

    @Override
    protected IMetaDataFetcher<UserClusterPhoto, UserClusterVideo> metadataFetcher() {
        // A new fetcher is built on each call. The anonymous LocalMetadataFetcher accepts every
        // folder, so no URI is dropped because of where it lives.
        return new UserClusterMetadataFetcher(new LocalMetadataFetcher() {
            @Override
            protected boolean isTargetFolder(String folder) {
                return true;
            }

        }, mVideoCutHint);
    }

    private HighlightCreationStrategyThemeBase<UserClusterPhoto, UserClusterVideo, UserHighlightCluster> mStrategy = new HighlightCreationStrategyThemeBase<UserClusterPhoto, UserClusterVideo, UserHighlightCluster>() {

        @Override
        public IHighlightPicker<UserClusterPhoto, UserClusterVideo> highlightPicker() {
            return new UserClusterHighlightPicker();
        }

        @Override
        public IHighlightPicker<UserClusterPhoto, UserClusterVideo> highlightNonMetadataPicker() {
            // Picker for contents without metadata. All three methods return new empty
            // collections, so this path contributes no cuts, photos or contents.
            return new IHighlightPicker<UserClusterPhoto, UserClusterVideo>() {

                @Override
                public Set<PickedVideo> pickupHighlightCuts(Context context, Set<UserClusterVideo> videos, HighlightType type, int utilizedVideosPerHighlight) {
                    return new HashSet<PickedVideo>();
                }

                @Override
                public Set<PickedPhoto> pickupHighlightPhoto(Context context, Set<UserClusterPhoto> photos, HighlightType type, int satisfiedPhotosPerHighlight) {
                    return new HashSet<PickedPhoto>();
                }

                @Override
                public List<PickedContent> pickupHighlightContents(Set<PickedPhoto> photoSet, Set<PickedVideo> satisfiedVideosPerCluster, Set<PickedVideo> requestModelVideoCut, int limitContent, long border) {
                    return new ArrayList<PickedContent>();
                }

            };
        }

        @Override
        protected String createHighlightTitle(Context context, long startDate, long endDate, Set<LocationClusterBase> locationCluster) {
            // Converts the epoch-millisecond range into Calendars for EventAutoTitle. The third
            // argument is drawn anew from RandomUtil on each call.
            Calendar from = Calendar.getInstance();
            from.setTimeInMillis(startDate);
            Calendar to = Calendar.getInstance();
            to.setTimeInMillis(endDate);
            return EventAutoTitle.buildTitle(context, from, to, RandomUtil.getRandomInt(2), locationCluster);
        }

        @Override
        protected String trackingName() {
            // Delegates to the outer class, so a subclass override of trackingName() also reaches
            // the strategy.
            return UserClusterHighlightCreator.this.trackingName();
        }

        @Override
        protected HighlightThemeSelector.Flavor flavor() {
            return HighlightThemeSelector.Flavor.RANDOM;
        }

        @Override
        protected int getMinimumRequiredContentsNum() {
            // At least one content is required.
            return 1;
        }

        @Override
        protected IHighlightTheme[] themeCandidates(Context context) {
            // Candidates are always built with flavor(), which is fixed at RANDOM.
            return HighlightThemeSelector.createCandidates(context, flavor());
        }

        @Override
        protected Set<LocationClusterBase> doLocationCluster(Context context,
                List<PickedContent> resultsParSatisfiedCluster) {
            // Groups the picked contents by location, using the locale from AutoTitleUtil.
            return new LocationCluster(context, AutoTitleUtil.getLocale()).doCluster(resultsParSatisfiedCluster);
        }
    };

    @Override
    protected String trackingName() {
        // Null unless a subclass overrides it; the strategy's trackingName() returns this value.
        return null;
    }

    /**
     * Contains information about cut position.
     */
    protected static class VideoCutHint {

        /**
         * Matched against a fetched video's uri with String.equals.
         */
        public final String uri;
        /**
         * Offset in milliseconds where the cut starts; UserClusterVideo reads -1 as no hint.
         */
        public final int cutStartMs;

        /**
         * Constructor.
         * @param uri uri.
         * @param cutStartMs start position of the cut.
         */
        public VideoCutHint(String uri, int cutStartMs) {
            this.uri = uri;
            this.cutStartMs = cutStartMs;
        }
    }

}
