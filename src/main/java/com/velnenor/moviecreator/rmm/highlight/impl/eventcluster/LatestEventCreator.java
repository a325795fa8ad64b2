/*
 * Turns the most recent event cluster of photos and videos into a stored uncompleted project
 * instead of a finished one. The constructor installs an anonymous strategy whose compound picks a
 * theme and then updates or removes that project, always returning null. LatestEventCluster wraps
 * an EventCluster and narrows its result to a single cluster. A null clustering result removes the
 * uncompleted project. The kick-time and query-time hooks return -1, null or the current time, or
 * do nothing, so this creator keeps no schedule of its own.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.eventcluster;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;

import com.velnenor.moviecreator.rmm.highlight.ContentsCluster;
import com.velnenor.moviecreator.rmm.highlight.IHighlightTheme;
import com.velnenor.moviecreator.rmm.highlight.IMetaDataFetcher;
import com.velnenor.moviecreator.rmm.highlight.PickedContent;
import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCluster;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.project.uncompleted.UncompletedProjectFacade;
import com.velnenor.moviecreator.rmm.util.UriUtil;

import java.util.Calendar;
import java.util.List;
import java.util.Set;

/**
 * Latest Event Creator for Event Highlight
 *
 */
public class LatestEventCreator extends EventHighlightCreator {

    private LatestEventCluster mLatestEventCluster = new LatestEventCluster();

    /**
     * Assigned by a field initializer, which runs after super() returns and before the constructor
     * body, so the strategy is set before setHighlightCreationStrategy is called.
     */
    private EventCreationStrategy mStrategy = new EventCreationStrategy() {
        @Override
        public WritableProject compound(final Context context, long threadId, long prevQueryTime,
                final List<PickedContent> pickedContents) {
            // With five or more contents a random theme is chosen, and a null theme drops any
            // existing uncompleted project. With fewer, the theme with the fewest slots is used
            // and passed straight on.
            if (pickedContents.size() >= 5) {
                final IHighlightTheme selectedTheme = HighlightThemeSelector
                        .selectRandomHighlightTheme(themeCandidates(context));
                if (selectedTheme != null) {
                    updateUncompletedProject(context, selectedTheme, pickedContents);
                } else {
                    removeUncompletedProject(context);
                }
            } else {
                final IHighlightTheme selectedTheme = HighlightThemeSelector
                        .selectMinSlotHighlightTheme(themeCandidates(context));
                updateUncompletedProject(context, selectedTheme, pickedContents);
            }

            // No WritableProject is built here; the result lives only in the uncompleted-project
            // rows written above.
            return null;
        }

        @Override
        protected String trackingName() {
            // Delegates to the outer class, whose trackingName returns null.
            return LatestEventCreator.this.trackingName();
        }
    };

    /**
     * Constructor
     * @param context {@link android.content.Context} of caller.
     * @param kickerIntent {@link android.content.Intent} for kicking this.
     */
    public LatestEventCreator(Context context, Intent kickerIntent) {
        super(context, kickerIntent);
        // set creation strategy
        setHighlightCreationStrategy(mStrategy);
    }

    /**
     * Reuses the latest uncompleted project when its id is positive, clearing that project's
     * low-priority contents first. Otherwise it inserts a new project sized by
     * getRequiredContentsNum and takes the new id from the returned URI. Either way the picked
     * contents are then inserted under that id.
     */
    private void updateUncompletedProject(final Context context, final IHighlightTheme selectedTheme, final List<PickedContent> pickedContentsList) {
        final ContentResolver cr = context.getContentResolver();
        // Despite its name, this variable holds the theme's longest slot duration, and that value
        // is stored as the new project's clip duration.
        int mMinClipDuration = selectedTheme.longestSlotDuration();
        int maxContentCount = pickedContentsList.size();
        int requiredContentsNum = getRequiredContentsNum(maxContentCount);
        long uncompletedProId;
        uncompletedProId = UncompletedProjectFacade.getLatestUncompletedProjectId(cr);
        Dog.d(" HLC", DogFood.msg("latestUncompletedProjectId=%d", uncompletedProId));
        if (uncompletedProId <= 0) {
            uncompletedProId = UriUtil.getId(
                    UncompletedProjectFacade.insertUncompletedProject(cr, requiredContentsNum, mMinClipDuration));
        } else {
            UncompletedProjectFacade.deleteLowPriorityContents(cr, uncompletedProId);
        }

        UncompletedProjectFacade.insertPickedContents(cr, uncompletedProId, pickedContentsList);
    }

    /**
     * Clamps the content count to the range 5 to 40: 3 gives 5, 12 gives 12 and 55 gives 40.
     */
    private int getRequiredContentsNum(int maxContentCount) {
        int requiredContentsNum;
        if(maxContentCount < 5) {
            requiredContentsNum = 5;
        } else if(maxContentCount <= 40) {
            requiredContentsNum = maxContentCount;
        } else {
            requiredContentsNum = 40;
        }
        Dog.d(" HLC", DogFood.arg("targetSize",maxContentCount).msg("requiredContentsNum=%d",requiredContentsNum));

        return requiredContentsNum;
    }

    @Override
    protected ContentsCluster<PhotoData, VideoData, HighlightCluster> contentsCluster() {
        return mLatestEventCluster;
    }

    @Override
    public Set<WritableProject> postCreate(Context context, Set<WritableProject> projects) {
        return projects;
    }

    @Override
    protected Intent kickerIntent(Context context) {
        return null;
    }

    @Override
    protected String prefKeyForLastQueriedTime() {
        // The same key is returned by LatestEventHighlightCreator, so both classes read the same
        // stored last-query time.
        return "pref_key_event_cluster_last_query_time";
    }

    @Override
    protected String trackingName() {
        return null;
    }

    /**
     * A kick time of -1 is not a valid time.
     */
    @Override
    protected long nextKickedTime(Context context) {
        // return invalid value
        return -1;
    }

    /**
     * Intentionally empty, so no last-query time is persisted by this creator.
     */
    @Override
    protected void updateLastQueriedTime(Context context, long lastQueriedTime) {
    }

    /**
     * Intentionally empty, so no next kick time is persisted.
     */
    @Override
    protected void updateNextKickTime(Context context, long nextKickTime) {
    }

    @Override
    protected long generateLatestQueriedTime(Context context) {
        Calendar now = Calendar.getInstance();
        return now.getTimeInMillis();
    }

    private class LatestEventCluster extends ContentsCluster<PhotoData, VideoData, HighlightCluster> {
        private EventCluster mCluster = new EventCluster();

        @Override
        public HighlightCluster createOneCluster(Context context, Set<PhotoData> photos, Set<VideoData> videos) {
            return mCluster.createOneCluster(context, photos, videos);
        }

        @Override
        protected Set<HighlightCluster> doGetClusters(IMetaDataFetcher<PhotoData, VideoData> fetcher, long lastQueriedTime, long receivedIntentTime,
                                                      Context context) {
            // The outcome depends on how many clusters come back. Null removes the uncompleted
            // project. Zero or one cluster is returned unchanged. More than one is narrowed to the
            // last element of the list that sortClusters returns.
            final Set<HighlightCluster> clusters = mCluster.doGetClusters(fetcher, lastQueriedTime, receivedIntentTime, context);
            if (clusters == null) {
                removeUncompletedProject(context);
            } else if (clusters.size() > 1) {
                final List<HighlightCluster> sortedClusters = sortClusters(clusters);
                if (sortedClusters.size() > 0) {
                    int index = 0;
                    // This branch only runs when there are more than one cluster, so index always
                    // ends up as the last position; with three clusters it is 2.
                    if (sortedClusters.size() > 1) {
                        index = sortedClusters.size() - 1;
                    }
                    HighlightCluster latestCluster = sortedClusters.get(index);
                    // Replaces the contents of the returned set in place, so the caller receives
                    // the same set object holding only that one cluster.
                    clusters.clear();
                    clusters.add(latestCluster);
                }
            }
            return clusters;
        }

        @Override
        protected Set<HighlightCluster> doCluster(Set<PhotoData> photos, Set<VideoData> videos, Context context) {
            // Returns null because the actual clustering happens in doGetClusters, which delegates
            // to EventCluster.
            return null;
        }
    }

    private void removeUncompletedProject(Context context) {
        final ContentResolver cr = context.getContentResolver();
        long uncompletedProId = UncompletedProjectFacade.getLatestUncompletedProjectId(cr);
        // Does nothing unless a positive project id exists. Contents are deleted before the
        // project row itself.
        if (0 < uncompletedProId) {
            UncompletedProjectFacade.deleteLowPriorityContents(cr, uncompletedProId);
            UncompletedProjectFacade.deleteUncompletedProject(cr, uncompletedProId);
        }
    }
}
