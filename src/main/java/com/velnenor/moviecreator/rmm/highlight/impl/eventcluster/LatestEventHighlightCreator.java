/*
 * Builds an event highlight from a stored uncompleted project. The constructor loads the project's
 * picked contents as ContentInfo and throws if that conversion yields null. It then installs a
 * UserCluster whose theme candidates are of EVENT flavor and whose photos and videos come from
 * UncompletedContentsPicker for the same project id, and records one VideoCutHint per content. The
 * next kick is set 17 hours after the last query and saved in default shared preferences. The
 * creation time is recorded when a project is completed on a Monday.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.eventcluster;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velnenor.moviecreator.rmm.highlight.ContentInfo;
import com.velnenor.moviecreator.rmm.highlight.IHighlightTheme;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.UncompletedContentsPicker;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;
import com.velnenor.moviecreator.rmm.highlight.impl.usercluster.UserCluster;
import com.velnenor.moviecreator.rmm.highlight.impl.usercluster.UserClusterHighlightCreator;
import com.velnenor.moviecreator.rmm.project.uncompleted.UncompletedProjectFacade;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * Latest Event Highlight Creator
 *
 */
public class LatestEventHighlightCreator extends UserClusterHighlightCreator {

    /**
     * Kept for projectCreationCompleted, which receives no Context parameter.
     */
    private Context mContext;

    /**
     * Constructor
     * @param context {@link android.content.Context} of the caller
     * @param uncompletedProId uncompleted project id
     */
    public LatestEventHighlightCreator(final Context context, long uncompletedProId) {
        super();
        mContext = context;
        final ContentInfo[] infos = UncompletedProjectFacade.uncompletedPickedContent2ContentInfo(
                UncompletedProjectFacade.getPickedContents(context.getContentResolver(), uncompletedProId, false));
        if (infos == null) {
            throw new IllegalArgumentException("contents is null");
        }
        mUserCluster = new UserCluster() {
            @Override
            protected IHighlightTheme[] getHighlightThemeCandidate(final Context context) {
                return HighlightThemeSelector.createCandidates(context, HighlightThemeSelector.Flavor.EVENT);
            }

            @Override
            protected Set<PickedPhoto> getUserSelectedPhotos(final Context context) {
                final Set<PickedPhoto> set = new HashSet<>();
                // The same set is passed as both output arguments, so captured and selected photos
                // end up merged in one set.
                new UncompletedContentsPicker().getCapturedAndSelectedPhotos(context, uncompletedProId, set, set);
                return set;
            }

            @Override
            protected Set<PickedVideo> getUserSelectedVideos(final Context context) {
                final Set<PickedVideo> set = new HashSet<>();
                // As for photos, captured and selected videos are merged in one set.
                new UncompletedContentsPicker().getCapturedAndSelectedVideos(context, uncompletedProId, set, set);
                return set;
            }
        };
        for (ContentInfo info : infos) {
            // Each hint pairs a content URI with the start time at which its video was cut.
            this.mVideoCutHint.add(new UserClusterHighlightCreator.VideoCutHint(info.getUri(), info.getCutVideoStartTime()));
        }
    }

    @Override
    protected Intent kickerIntent(final Context context) {
        return null;
    }

    @Override
    protected long nextKickedTime(final Context context) {
        return -1;
    }

    @Override
    protected void updateNextKickTime(Context context, long nextKickTime) {
        // apply() queues the write asynchronously, so a read made immediately afterwards in
        // another process may still see the old value.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putLong("pref_key_event_cluster_next_kick_time",
                nextKickTime).apply();
    }

    @Override
    protected long generateLatestQueriedTime(final Context context) {
        // latest time is when this is called
        final Calendar now = Calendar.getInstance();
        return now.getTimeInMillis();
    }

    @Override
    protected long generateNextKickTime(long lastQueriedTime) {
        // Adds 17 hours to the last query time; a query at 08:00 gives 01:00 on the next day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lastQueriedTime);
        calendar.add(Calendar.HOUR_OF_DAY, 17);
        return calendar.getTimeInMillis();
    }

    @Override
    protected void projectCreationCompleted() {
        Calendar calendar = Calendar.getInstance();

        // Only a completion on a Monday stores a time, and the stored value is the current moment.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            PreferenceDataUtil.setEventHighlightMondayCreationTime(mContext, calendar.getTimeInMillis());
        }
    }

    @Override
    protected String prefKeyForLastQueriedTime() {
        // Shares its last-query key with LatestEventCreator.
        return "pref_key_event_cluster_last_query_time";
    }
}
