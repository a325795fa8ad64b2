/*
 * Decides when the next event-highlight run should fire and trims and records the projects a run
 * produces. It compares the trigger action carried by the intent with the newest photo or video
 * date taken since the last query and with times stored in default shared preferences. The
 * preferences hold the last queried time (key from prefKeyForLastQueriedTime), the next kick time
 * and the creation end time that leaves out the latest event. postCreate sets
 * mCreateHighlightDone, which makes the next nextKickedTime call take the reset branch. The inner
 * strategy supplies pickers, the EVENT theme flavor, location clustering and titles, and on
 * failure saves picked contents as an uncompleted project.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.eventcluster;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.velnenor.moviecreator.rmm.highlight.ContentsCluster;
import com.velnenor.moviecreator.rmm.highlight.HighlightCreationStrategyThemeBase;
import com.velnenor.moviecreator.rmm.highlight.HighlightCreator;
import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.IHighlightTheme;
import com.velnenor.moviecreator.rmm.highlight.IMetaDataFetcher;
import com.velnenor.moviecreator.rmm.highlight.PickMethod;
import com.velnenor.moviecreator.rmm.highlight.PickedContent;
import com.velnenor.moviecreator.rmm.highlight.TriggerIntent;
import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCluster;
import com.velnenor.moviecreator.rmm.highlight.impl.LocalMetadataFetcher;
import com.velnenor.moviecreator.rmm.highlight.impl.NonMetadataContentsPicker;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.highlight.impl.autotitle.AutoTitleUtil;
import com.velnenor.moviecreator.rmm.highlight.impl.autotitle.EventAutoTitle;
import com.velnenor.moviecreator.rmm.highlight.impl.digestcreator.DigestContentsPicker;
import com.velnenor.moviecreator.rmm.highlight.impl.locationcluster.LocationCluster;
import com.velnenor.moviecreator.rmm.highlight.impl.locationcluster.LocationClusterBase;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.project.uncompleted.UncompletedProject;
import com.velnenor.moviecreator.rmm.project.uncompleted.UncompletedProjectFacade;
import com.velnenor.moviecreator.rmm.util.FileUtil;
import com.velnenor.moviecreator.rmm.util.PermissionChecker;
import com.velnenor.moviecreator.rmm.util.PreferenceDataUtil;
import com.velnenor.moviecreator.rmm.util.RandomUtil;
import com.velnenor.moviecreator.rmm.util.UriUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class EventHighlightCreator extends HighlightCreator<PhotoData, VideoData, HighlightCluster> {

    /**
     * Seventeen hours in milliseconds: 17 × 60 × 60 × 1000 = 61,200,000, the same offset that the
     * Calendar-based code adds as 17 hours.
     */
    private static final long NEXT_KICK_TIME_HOUR_OF_DAY_MS = 17 * 60 * 60 * 1000;

    /**
     * Once this many past uncompleted projects with contents exist, the oldest one is deleted
     * before a failed creation is saved.
     */
    private static final int MAX_PAST_EVENT_NUMBER = 10;
    private static final int MAX_CREATION_NUM_IN_FIRST_TIME = 12;
    /**
     * Integer.MAX_VALUE leaves postCreate with no cap; the constructor lowers it to 12 only when
     * no last queried time is stored yet.
     */
    private int mCreationNum = Integer.MAX_VALUE; // limit: initial time only

    private Intent mIntent;
    /**
     * Only postCreate sets this; once true, isNeedResetTrigger returns true for every later call
     * on this instance.
     */
    private boolean mCreateHighlightDone = false;
    private Context mContext;

    private LocalMetadataFetcher mMetadataFetcher = new LocalMetadataFetcher();
    /**
     * Package-visible and registered with the base class in the constructor, so the base runs this
     * strategy's pickers, titles and failure handling.
     */
    EventCreationStrategy mStrategy = new EventCreationStrategy();


    /**
     * Creator class constructor.
     *
     */
    public EventHighlightCreator(Context context, Intent intent) {
        super(false);
        setHighlightCreationStrategy(mStrategy);
        mIntent = intent;
        mContext = context;
        long lastQueriedTime = getLastQueriedTime(context);
        // A stored value of -1 means no query has been recorded yet, so this first run keeps at
        // most MAX_CREATION_NUM_IN_FIRST_TIME projects.
        if (lastQueriedTime == -1) {
            mCreationNum = MAX_CREATION_NUM_IN_FIRST_TIME;
        }
    }

    @Override
    public Set<WritableProject> postCreate(Context context,
            Set<WritableProject> writableProjects) {
        // Trims only when there are more projects than the cap. Example: 15 projects with a cap of
        // 12 keeps the 12 with the newest creationTime and deletes the thumbnails of the other 3.
        if (mCreationNum < writableProjects.size()) {
            List<WritableProject> creationList = new ArrayList<WritableProject>(writableProjects);
            // Sorts in descending creationTime, so subList(0, mCreationNum) holds the newest
            // projects.
            Collections.sort(creationList, new Comparator<WritableProject>() {
                public int compare(WritableProject lhs, WritableProject rhs) {
                    if (lhs.creationTime > rhs.creationTime) {
                        return -1;
                    } else if (lhs.creationTime == rhs.creationTime) {
                        return 0;
                    }
                    return 1;
                }
            });
            // The caller's set is emptied, and a new set holding only the kept projects is
            // returned in its place.
            writableProjects.clear();
            writableProjects = new HashSet<WritableProject>(
                    creationList.subList(0, mCreationNum));
            List<WritableProject> unusedProjects = creationList.subList(mCreationNum,
                    creationList.size());
            for (WritableProject project : unusedProjects) {
                FileUtil.deleteFile(project.thumbnailPath());
            }
        }
        // Runs whether or not trimming happened, so after a completed creation the latest
        // uncompleted project is removed.
        UncompletedProjectFacade.deleteLatestUncompletedProject(context.getContentResolver());
        mCreateHighlightDone = true;
        return writableProjects;
    }

    /**
     * Returns the next kick time in milliseconds, or -1 when no branch applies: for example, a
     * stored last query time, no reset trigger, no new content and an intent that does not request
     * creation.
     */
    @Override
    protected long nextKickedTime(Context context) {

        Calendar nextKickedTime = null;

        Dog.d(" HLC", DogFood
                .arg("triggeredAction",
                        TriggerIntent.EventTriggerIntent.getExtraTriggeredAction(mIntent)));

        boolean readPermission = PermissionChecker.isReadExternalStoragePermissionGranted(context);

        // the time of the newest photo/video
        long datetaken = 0;
        if (readPermission) {
            datetaken = getLatestDatetaken(context);
        }

        long lastQueriedTime = getLastQueriedTime(context);

        // First run: stores now as the last queried time and schedules the next kick 17 hours from
        // now.
        if (lastQueriedTime == -1) {
            // for initialize
            Dog.d(" HLC",
                    DogFood.msg("NO_LAST_QUERIED_TIME"));
            nextKickedTime = getCurrentTime();
            updateLastQueriedTime(context, nextKickedTime.getTimeInMillis());
            nextKickedTime.add(Calendar.HOUR_OF_DAY, 17);
        } else if (isNeedResetTrigger()) {

            Dog.d(" HLC",
                    DogFood.msg("isNeedResetTrigger"));
            lastQueriedTime = getLastQueriedTime(context);
            Calendar current = getCurrentTime();
            // The clock now reads earlier than the stored last query time, so that stored value
            // can no longer serve as a lower bound.
            if (current.getTimeInMillis() < lastQueriedTime) {
                // reset when time changed
                updateLastQueriedTime(context, current.getTimeInMillis());
                nextKickedTime = current;
                nextKickedTime.add(Calendar.HOUR_OF_DAY, 17);
                UncompletedProjectFacade.deleteLatestUncompletedProject(context
                        .getContentResolver());

            } else if ((datetaken < 1) && readPermission) {
                // no new contents since the last query, restart from current time.
                updateLastQueriedTime(context, current.getTimeInMillis());
                // Checks readPermission together with the date taken, so a 0 caused by missing
                // permission does not move the last queried time.
                nextKickedTime = current;
                nextKickedTime.add(Calendar.HOUR_OF_DAY, 17);
            } else {
                // set to latest savedNextKickTime( or next kick time from
                // lastQueriedTime)
                nextKickedTime = getCurrentTime();
                // getNextKickTime returns the later of the saved or derived kick time and newest
                // content plus 17 hours; a result at or before now is replaced by now.
                nextKickedTime.setTimeInMillis(getNextKickTime(context, datetaken));
                if (nextKickedTime.getTimeInMillis() <= current.getTimeInMillis()) {
                    nextKickedTime = current;
                }
            }
        } else if (isNewContentsIncreased(context, datetaken)) {

            Dog.d(" HLC",
                    DogFood.msg("isNewContentsIncreased"));

            // Kicks 17 hours after the newest content. Example: content at 09:00 gives 02:00 next
            // day, which is still ahead of a 20:00 "now", so the cluster check may pull it
            // earlier; content at 01:00 gives 18:00, already past, so the kick is now.
            Calendar date = getCurrentTime();
            nextKickedTime = getCurrentTime();
            nextKickedTime.setTimeInMillis(datetaken);
            nextKickedTime.add(Calendar.HOUR_OF_DAY, 17);
            if (nextKickedTime.getTimeInMillis() > date.getTimeInMillis()) {
                adjustNextKickedTimeIfNecessary(context, nextKickedTime);
            } else {
                nextKickedTime = date;
            }
        } else if (TriggerIntent.EventTriggerIntent
                .isCreateHighlight(mIntent)) {
            Dog.d(" HLC",
                    DogFood.msg("isCreateHighlight"));
            // without new contents, kick again 17 hours later
            nextKickedTime = getCurrentTime();
            // With content found (datetaken not 0) the kick stays at the current time; only when
            // nothing is found is it pushed 17 hours later.
            if (datetaken == 0) {
                nextKickedTime.add(Calendar.HOUR_OF_DAY, 17);
            }
        }
        // -1 is returned when nextKickedTime stayed null.
        long ret = -1;
        if (nextKickedTime != null) {
            ret = nextKickedTime.getTimeInMillis();
        }
        Dog.d(" HLC",
                DogFood.msg("nextKickedTime = %s", new Date(ret)));
        return ret;
    }

    /**
     * Adjust the next kicked time if there is any event overlapped with
     * candidate creation range.
     */
    private void adjustNextKickedTimeIfNecessary(Context context, Calendar nextKickedTime) {

        // Clusters the content between the last query and the candidate kick time. When there is
        // more than one cluster, the kick moves to 1 ms before the start of the last cluster in
        // sortClusters' order. That time is stored as the creation end time, so this run's range
        // leaves that event out.
        long from = getLastQueriedTime(context);
        long to = nextKickedTime.getTimeInMillis();
        ContentsCluster<PhotoData, VideoData, HighlightCluster> contentsCluster = contentsCluster();
        IMetaDataFetcher<PhotoData, VideoData> metadataFetcher = metadataFetcher();
        Set<HighlightCluster> clusters = contentsCluster.getClusters(metadataFetcher, from,
                nextKickedTime.getTimeInMillis(), context);

        if (clusters != null && clusters.size() > 0) {
            List<HighlightCluster> eventClusters = sortClusters(clusters);
            if (eventClusters != null && eventClusters.size() > 1) {
                HighlightCluster latest = eventClusters.get(eventClusters.size() - 1);
                nextKickedTime.setTimeInMillis(latest.getFrom() - 1);
                updateCreationToTimeWithoutLatestEvent(context,
                        nextKickedTime.getTimeInMillis());
            }
        }

        // Logs the candidate time from before any adjustment (to) next to the adjusted one.
        Dog.d(" HLC",
                DogFood.arg("lastQueriedTime", new Date(from))
                        .arg("nextKickedTime", new Date(to))
                        .msg("Adjusted at %s", new Date(nextKickedTime.getTimeInMillis())));
    }

    @Override
    protected Intent kickerIntent(Context context) {
        return TriggerIntent.EventTriggerIntent.createHighlightIntent(context);
    }

    @Override
    protected long generateLatestQueriedTime(Context context) {
        // Uses the stored creation end time that excludes the latest event when it has been set
        // (greater than 0); otherwise the current time.
        long to = getCreationToTimeWithoutLatestEvent(context);
        if (to <= 0) {
            to = getCurrentTime().getTimeInMillis();
        }
        return to;
    }

    @Override
    protected void updateNextKickTime(Context context, long time) {
        Dog.d(" HLC", DogFood.arg("time", new Date(time)));
        // apply() writes to the preferences asynchronously; later reads through the same
        // SharedPreferences instance already see the new value.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putLong("pref_key_event_cluster_next_kick_time", time).apply();
    }

    /**
     * Looks from the last queried time up to now; the getter returns 0 when no photo or video
     * falls in that range.
     */
    long getLatestDatetaken(Context context) {
        long lastQueriedTime = getLastQueriedTime(context);
        long to = Calendar.getInstance().getTimeInMillis();
        EventLocalMetadataGetter getter = new EventLocalMetadataGetter();
        return getter.getLatestDatetaken(context, lastQueriedTime, to);
    }

    long getNextKickTime(Context context, long datetaken) {
        long savedNextKickTime = getNextKickTimeFromSharedPreference(context);

        // No saved kick time: derives one as the last queried time plus 17 hours.
        if (savedNextKickTime == -1) {
            long lastQueriedTime = getLastQueriedTime(context);
            savedNextKickTime = generateNextKickTime(lastQueriedTime);
        }

        // Example: saved kick at 18:00 and newest content at 10:00 gives max(18:00, 03:00 next
        // day), which is 03:00 next day.
        return Math.max(savedNextKickTime, datetaken + NEXT_KICK_TIME_HOUR_OF_DAY_MS);
    }

    long getNextKickTimeFromSharedPreference(Context context) {
        // Returns -1 when no next kick time has been saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong
                ("pref_key_event_cluster_next_kick_time", -1);
    }

    @Override
    protected void updateCreationToTimeWithoutLatestEvent(Context context,
            long timestamp) {
        Dog.d(" HLC", DogFood.arg("time", new Date(timestamp)));
        PreferenceManager
                .getDefaultSharedPreferences(context)
                .edit()
                .putLong("pref_key_event_cluster_creation_to_time_without_latest_event",
                        timestamp)
                .apply();
    }

    @Override
    protected long getCreationToTimeWithoutLatestEvent(Context context) {
        // Returns -1 when unset, which generateLatestQueriedTime treats as "use now".
        return PreferenceManager
                .getDefaultSharedPreferences(context)
                .getLong("pref_key_event_cluster_creation_to_time_without_latest_event",
                        -1);
    }

    @Override
    protected long generateNextKickTime(long from) {
        Calendar nextKickTimeDate = Calendar.getInstance();
        nextKickTimeDate.setTimeInMillis(from);
        // Adding 17 to HOUR_OF_DAY advances by 17 hours and rolls over into the next day when
        // needed.
        nextKickTimeDate.add(Calendar.HOUR_OF_DAY, 17);
        return nextKickTimeDate.getTimeInMillis();
    }

    private boolean isNewContentsIncreased(Context context, long datetaken) {
        long lastQueriedTime = getLastQueriedTime(context);
        long nextKickTime = getNextKickTimeFromSharedPreference(context);

        // True only if the newest content is later than the last query and the saved kick is
        // earlier than that content plus 17 hours. An unset saved kick (-1) makes the second part
        // hold whenever the first does.
        boolean ret = (lastQueriedTime < datetaken)
                && (nextKickTime < datetaken + NEXT_KICK_TIME_HOUR_OF_DAY_MS);

        Dog.d(" HLC",
                DogFood.arg("latestDatetaken", new Date(datetaken)).res(ret)
                        .msg("lastQueriedTime      =%s", lastQueriedTime)
                        .msg("nextKickTime         =%s", nextKickTime)
                        .msg("latestDatetaken + 17h=%s",
                                new Date(datetaken + NEXT_KICK_TIME_HOUR_OF_DAY_MS)));

        return ret;
    }

    private boolean isNeedResetTrigger() {
        String triggeredAction = TriggerIntent
                .EventTriggerIntent.getExtraTriggeredAction(mIntent);
        // Boot, time zone change, time-changed and reset actions, or a creation already completed
        // by this instance, all route nextKickedTime into the reset branch.
        return Intent.ACTION_BOOT_COMPLETED.equals(triggeredAction)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(triggeredAction)
                || TriggerIntent.isTimeChangedTrigger(triggeredAction)
                || TriggerIntent.isResetTrigger(triggeredAction)
                || mCreateHighlightDone;
    }

    /**
     * The clock used by nextKickedTime and generateLatestQueriedTime; getLatestDatetaken,
     * generateNextKickTime and projectCreationCompleted call Calendar.getInstance directly.
     */
    protected Calendar getCurrentTime() {
        return Calendar.getInstance();
    }

    protected class EventCreationStrategy extends HighlightCreationStrategyThemeBase
            <PhotoData, VideoData, HighlightCluster> {

        /**
         * A single picker instance is reused across calls, while highlightPicker builds a new
         * DigestContentsPicker on each call.
         */
        private NonMetadataContentsPicker<PhotoData, VideoData> mNonMetadataContentsPicker = new NonMetadataContentsPicker<PhotoData, VideoData>();

        @Override
        public IHighlightPicker<PhotoData, VideoData> highlightNonMetadataPicker() {
            return mNonMetadataContentsPicker;
        }

        @Override
        public IHighlightPicker<PhotoData, VideoData> highlightPicker() {
            return new DigestContentsPicker();
        }

        @Override
        protected HighlightThemeSelector.Flavor flavor() {
            return HighlightThemeSelector.Flavor.EVENT;
        }

        @Override
        protected Set<LocationClusterBase> doLocationCluster(Context context,
                List<PickedContent> pickedContents) {
            // Groups the picked contents by location using the locale from AutoTitleUtil; the
            // clusters feed createHighlightTitle.
            return new LocationCluster(context, AutoTitleUtil.getLocale()).doCluster(pickedContents);
        }

        @Override
        protected String createHighlightTitle(Context context, long from, long to,
                Set<LocationClusterBase> locationClusters) {

            Calendar fromDate = Calendar.getInstance();
            fromDate.setTimeInMillis(from);
            Calendar toDate = Calendar.getInstance();
            toDate.setTimeInMillis(to);
            // The title covers the from and to dates of the event, with location clusters and a
            // value from RandomUtil.getRandomInt(2) passed to EventAutoTitle.
            return EventAutoTitle.buildTitle(context, fromDate, toDate, RandomUtil.getRandomInt(2),
                    locationClusters);
        }

        @Override
        protected String trackingName() {
            // Delegates to the outer class so the strategy and the creator report the same name,
            // "Event".
            return EventHighlightCreator.this.trackingName();
        }

        /**
         * {@inheritDoc}
         * This implementation does following processes.
         * <ol>
         *     <li>Add uncompleted project.</li>
         *     <li>Delete all picked contents backup.</li>
         *     <li>Delete past uncompleted project.</li>
         * </ol>
         */
        @Override
        public void highlightCreateFailure(Context context,
                IHighlightTheme createdTheme,
                String title,
                List<PickedContent> pickedContents) {
            int contentMinSlotSize = createdTheme.contentMinSlotSize();
            // Only failures with at least five picked contents are saved; smaller picks are
            // dropped without touching stored projects.
            if (5 <= pickedContents.size()) {
                ContentResolver contentResolver = context.getContentResolver();
                // Makes room first, so the count of past projects with contents is checked before
                // this one is added.
                removeOldestProject(contentResolver);
                AutoTitleUtil.Titles createdHighlightTitle = AutoTitleUtil.getTitles(title);
                long projectId;
                int longestSlotDuration = createdTheme.longestSlotDuration();
                long uncompletedProjectId = UncompletedProjectFacade
                        .getLatestUncompletedProjectId(contentResolver);
                // An existing latest uncompleted project is reused: its titles and slot values are
                // updated and its old picked contents deleted before the new ones are inserted.
                // Otherwise a new past project is inserted and its id is read from the returned
                // Uri.
                if (uncompletedProjectId > 0) {
                    UncompletedProjectFacade.updateUncompletedProject(contentResolver,
                            uncompletedProjectId,
                            createdHighlightTitle.title,
                            createdHighlightTitle.subTitle,
                            contentMinSlotSize,
                            longestSlotDuration);
                    UncompletedProjectFacade.deletePickedContents(contentResolver,
                            uncompletedProjectId);
                    projectId = uncompletedProjectId;
                } else {
                    projectId = UriUtil.getId(UncompletedProjectFacade
                            .insertPastUncompletedProject(contentResolver,
                                    createdHighlightTitle.title,
                                    createdHighlightTitle.subTitle,
                                    contentMinSlotSize,
                                    longestSlotDuration));
                }
                UncompletedProjectFacade.insertPickedContents(contentResolver,
                        projectId,
                        pickedContents);
            }
        }

        private void removeOldestProject(ContentResolver contentResolver) {
            Set<UncompletedProject> past = UncompletedProjectFacade
                    .getPastUncompletedProjectsWithContents(contentResolver);
            // Deletes at most one project per call, the one chosen by
            // getOldestUncompletedProjectId.
            if (past.size() >= MAX_PAST_EVENT_NUMBER) {
                            long oldestId = getOldestUncompletedProjectId(past);
                            UncompletedProjectFacade.deleteUncompletedProject
                                    (contentResolver,
                                    oldestId);
            }
        }

        long getOldestUncompletedProjectId(Set<UncompletedProject> projects) {
            long oldestId = -1;
            long oldest = Long.MAX_VALUE;
            // Compares only the first AUTO_PICKED content of each project, because of the break.
            // Example: projects A (first auto pick taken at 100) and B (at 50) give B's id. With
            // no AUTO_PICKED content anywhere the result is -1.
            for (UncompletedProject project : projects) {
                for (UncompletedProject.UncompletedPickedContent content : project.pickedContents) {
                    if (content.pickMethod == PickMethod.AUTO_PICKED) {
                        if (content.dateTaken < oldest) {
                            oldest = content.dateTaken;
                            oldestId = project.id;
                        }
                        break;
                    }
                }
            }
            return oldestId;
        }
    }

    @Override
    public void projectCreationCompleted() {
         Calendar date = Calendar.getInstance();
        // Records the completion time only when creation finishes on a Monday.
        if (date.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            PreferenceDataUtil.setEventHighlightMondayCreationTime(mContext,
                    date.getTimeInMillis());
        }
    }

    @Override
    protected String prefKeyForLastQueriedTime() {
        // Preference key under which the last queried time read by getLastQueriedTime is stored.
        return "pref_key_event_cluster_last_query_time";
    }

    @Override
    protected ContentsCluster<PhotoData, VideoData, HighlightCluster> contentsCluster() {
        // A new EventCluster is built for each call, including each
        // adjustNextKickedTimeIfNecessary run.
        return new EventCluster();
    }

    @Override
    protected IMetaDataFetcher<PhotoData, VideoData> metadataFetcher() {
        // Returns the one fetcher created with this instance rather than a new one per call.
        return mMetadataFetcher;
    }

    @Override
    protected String trackingName() {
        return "Event";
    }
}
