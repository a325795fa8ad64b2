/*
 * Event highlight creator whose strategy never builds a project. It clusters the given contents by
 * location, makes a title from the time range and clusters, and reports a creation failure with
 * the minimum-slot theme. Its scheduling hooks return fixed values: no next kick time (-1), no
 * kicker intent, a last-queried time of 0, and updates to the last-queried time are ignored.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.eventcluster;

import android.content.Context;
import android.content.Intent;

import com.velnenor.moviecreator.rmm.highlight.PickedContent;
import com.velnenor.moviecreator.rmm.highlight.impl.locationcluster.LocationClusterBase;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;
import com.velnenor.moviecreator.rmm.project.WritableProject;

import java.util.List;
import java.util.Set;

public class PastEventCreator extends EventHighlightCreator {
    private final Context mContext;
    private EventCreationStrategy mStrategy = new EventCreationStrategy() {

        @Override
        protected String trackingName() {
            // Forwards to the outer class, which returns null.
            return PastEventCreator.this.trackingName();
        }

        /*
         * The return value is always null.
         */
        @Override
        public WritableProject compound(Context context, long fromTime, long toTime,
                List<PickedContent> contents) {
            Set<LocationClusterBase> locationClusters = doLocationCluster(context, contents);
            String title = createHighlightTitle(context, fromTime, toTime, locationClusters);
            // The contents are passed on as a failure, together with the chosen theme and title,
            // instead of being compounded.
            super.highlightCreateFailure(context,
                    HighlightThemeSelector.selectMinSlotHighlightTheme(themeCandidates(context)), title, contents);
            return null;
        }

    };

    /**
     *
     * A constructor of PastEventCreator.
     * @param context A Context of an application package for criteria
     * @param highlightIntent An intent for highlight
     */
    public PastEventCreator(Context context, Intent highlightIntent) {
        super(context, highlightIntent);
        mContext = context;
        // Field initializers run right after super() returns, so mStrategy is already built when
        // it is installed here.
        setHighlightCreationStrategy(mStrategy);
    }

    @Override
    protected long nextKickedTime(Context context) {
        return -1;
    }

    @Override
    protected Intent kickerIntent(Context context) {
        return null;
    }

    @Override
    protected long getLastQueriedTime(Context context) {
        return 0;
    }

    @Override
    protected long generateLatestQueriedTime(Context context) {
        // Calls the base getLastQueriedTime, not the override that returns 0, and passes mContext
        // rather than the argument. A stored -1 maps to 0; otherwise the result is one less, so
        // 5000 gives 4999.
        long last = super.getLastQueriedTime(mContext);
        return last != -1 ? last - 1 : 0;
    }

    @Override
    protected String trackingName() {
        return null;
    }

    @Override
    protected void updateLastQueriedTime(Context context, long latestRetrievedTime) {
        // do nothing
    }
}
