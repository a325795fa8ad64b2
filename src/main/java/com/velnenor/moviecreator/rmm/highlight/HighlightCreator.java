package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;
import android.content.Intent;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.project.IntervalValidator;
import com.velnenor.moviecreator.rmm.project.WritableProject;
import com.velnenor.moviecreator.rmm.util.BadgeManager;
import com.velnenor.moviecreator.rmm.util.PermissionChecker;
import com.velnenor.moviecreator.rmm.util.SystemUtil;
import com.velnenor.moviecreator.rmm.util.UserUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The base highlight creator.
 *
 * @param <P> The concrete photo meta data.
 * @param <V> The concrete video meta data.
 * @param <C> The concrete cluster.
 * @see ContentsCluster
 * @see HighlightClusterBase
 */
public abstract class HighlightCreator<P, V, C extends HighlightClusterBase<P, V>> {

    /**
     * Last queried time is none in {@code Preference}.
     * @see #getLastQueriedTime(Context)
     */
    public static final long NO_LAST_QUERIED_TIME = -1;

    /**
     * When false, the run is an automatic one and is skipped under background restriction or with
     * auto creation off; user runs bypass only those two checks.
     */
    private final boolean mFromUser;

    private IHighlightCreationStrategy<P, V, C> mCreationStrategy;

    /**
     * Set the default cluster creation strategy.
     * @param fromUser true if created by user explicitly
     */
    protected HighlightCreator(boolean fromUser) {
        this.mFromUser = fromUser;
    }

    /**
     * Update the cluster creation strategy.
     * @param strategy The cluster creation strategy.
     * @see IHighlightCreationStrategy
     */
    protected void setHighlightCreationStrategy(IHighlightCreationStrategy<P, V, C> strategy) {
        mCreationStrategy = strategy;
    }

    /**
     * Get the current cluster creation strategy.
     * @return the cluster creation strategy.
     */
    protected IHighlightCreationStrategy<P, V, C> getHighlightCreationStrategy() {
        return mCreationStrategy;
    }

    /**
     * Execute the creation.
     * @param context the target context
     * @return The set of {@link WritableProject}.
     */
    public final Set<WritableProject> create(Context context) {
        // With no strategy, doCreate returns an empty set and postCreate is not called.
        Set<WritableProject> result = doCreate(context);
        if (mCreationStrategy != null) {
            result = postCreate(context, result);
        }
        return result;
    }

    /**
     * Preferred to use this when you can prepare a {@link ContentsCluster}
     * self for not only testing but also for individual strategy.
     *
     * @param context   the target context
     * @param cluster   the concrete cluster
     * @return The {@link WritableProject} created.
     * @see ContentsCluster
     */
    public final WritableProject create(Context context, C cluster) {
        Dog.d(" HLC", DogFood.msg(
                "Start %s highlight creation.", cluster.getClass().getSimpleName()));

        // Taken before the cluster is processed, so stored times mark the start of this run.
        long latestQueriedTime = generateLatestQueriedTime(context);

        WritableProject movie = doCreate(context, cluster);
        // Stored times change only when a project was produced; a null result leaves them as they
        // were.
        if (movie != null) {
            updateLastQueriedTime(context, latestQueriedTime);
            updateNextKickTime(context, generateNextKickTime(latestQueriedTime));
        }
        return movie;
    }

    private Set<WritableProject> doCreate(Context context) {
        Dog.d(" HLC", DogFood.msg(
                "Start creation (%s)", getClass().getSimpleName()));

        Set<WritableProject> result = new HashSet<WritableProject>();
        // Read before any check so the finally block can store it on every exit, including the
        // early returns.
        long latestQueriedTime = generateLatestQueriedTime(context);
        long lastQueriedTime = getLastQueriedTime(context);
        boolean completed = true;

        // The finally block runs after the per-cluster writes; latestQueriedTime is stored there on
        // every exit, including the early returns, unless a cluster failed or no latest time exists.
        try {
            if (mCreationStrategy == null) {
                return result;
            }

            if (!mFromUser && SystemUtil.isBackgroundRestricted(context)) {
                // Auto creation is not performed while background work is restricted.
                Dog.d(" HLC", DogFood.msg("Restricted background service."));
                return result;
            }

            if (!mFromUser && !UserUtil.isAutoCreationEnabled(context)) {
                // Auto creation is disabled. Skip auto creation.
                Dog.d(" HLC", DogFood.msg("No auto creation."));
                return result;
            }

            if (!PermissionChecker.isReadExternalStoragePermissionGranted(context)) {
                // Not granted the permission.
                Dog.i(" HLC", DogFood.msg("Not granted the read storage permission."));
                return result;
            }

            if (shouldSkipHighlightCreation(context, lastQueriedTime)) {
                Dog.d(" HLC", DogFood.msg("Skip highlight creation."));
                return result;
            }

            // The end bound stops just before the query start, e.g. 10000 gives 9999; with no
            // latest time the range has no upper end.
            long photoTakenStartTimeThreshold = latestQueriedTime != NO_LAST_QUERIED_TIME ?
                    latestQueriedTime - 1 : Long.MAX_VALUE;

            long creationToTime = getCreationToTimeWithoutLatestEvent(context);

            // Zero or negative, including NO_LAST_QUERIED_TIME (-1), means no end time was stored.
            if (creationToTime <= 0) {
                creationToTime = photoTakenStartTimeThreshold;
            }
            // lastQueriedTime is -1 here when nothing has been stored yet.
            Set<C> clusters = contentsCluster().getClusters(
                    metadataFetcher(), lastQueriedTime, creationToTime, context);
            if (clusters != null) {
                Dog.d(" HLC", DogFood.msg("%s cluster(s) created.", clusters.size()));
                // Oldest-first order keeps the per-cluster progress mark moving forward only.
                for (C cluster : sortClusters(clusters)) {
                    try {
                        // Adding 1 puts the mark just past the cluster's newest item, e.g. 5000
                        // becomes 5001.
                        WritableProject movie = doCreate(context, cluster);
                        // Record the progress after each cluster, whether or not a project was created.
                        updateLastQueriedTime(context, cluster.getNewestTakenDate() + 1);
                        if (movie != null) {
                            result.add(movie);
                        }
                    } catch (Throwable t) {
                        // Catches Errors too; the failing cluster still advances the mark, and the
                        // clusters after it are not processed in this run.
                        Dog.a(" HLC", "Exception happened during highlight creation.", t);
                        updateLastQueriedTime(context, cluster.getNewestTakenDate() + 1);
                        completed = false;
                        break;
                    }
                }
                Dog.d(" HLC", DogFood.msg(
                        "%d project(s) has been created successfully", result.size()));
            } else {
                Dog.d(" HLC", DogFood.msg("No cluster created."));
            }

        } finally {
            // A failed cluster keeps its own mark so the clusters after it come in the next run.
            // The creation end time is always reset.
            if (completed && latestQueriedTime != NO_LAST_QUERIED_TIME) {
                updateLastQueriedTime(context, latestQueriedTime);
            }
            updateNextKickTime(context, generateNextKickTime(latestQueriedTime));
            // The next run then falls back to the threshold end bound unless a new end time is
            // stored first.
            updateCreationToTimeWithoutLatestEvent(context, HighlightCreator.NO_LAST_QUERIED_TIME);
        }
        return result;
    }

    /**
     * Called create the project from the specified cluster.
     * <p/>
     * You do not need to override this unless you want to follow the detailed processing.
     * In general, you can focus to customize the creation strategy and pick logic.
     *
     * @param context the target context
     * @param cluster the target cluster.
     * @return created project, otherwise <code>null</code>.
     */
    private WritableProject doCreate(Context context, C cluster) {
        Dog.d(" HLC", DogFood.msg(
                "Start %s highlight creation.", cluster.getClass().getSimpleName()));

        WritableProject result = doCreateProject(context, cluster);

        if (result == null) {
            Dog.d(" HLC", DogFood.msg(
                    "Failed to %s creation.", cluster.getClass().getSimpleName()));
        } else {
            Dog.d(" HLC", DogFood.msg(
                    "Finished %s creation.", cluster.getClass().getSimpleName()));
            // The completion hook and content registration run only for a non-null project.
            projectCreationCompleted();

            IntervalValidator.addContentsHashAndSize(context, result);
        }

        return result;
    }

    /**
     * Called to create the project of the specified cluster.
     *
     * @param context Context
     * @param cluster The interval cluster
     * @return Project, or null in failure
     */
    protected WritableProject doCreateProject(Context context, C cluster) {
        // No strategy means no project rather than an exception.
        if (mCreationStrategy == null) {
            return null;
        }
        List<PickedContent> targets = mCreationStrategy.selectTarget(context, cluster);
        // The project covers the cluster's own from/to range, not the queried range.
        return mCreationStrategy.compound(context, cluster.from, cluster.to, targets);
    }

    protected long getLastQueriedTime(Context context) {
        // Without a preference key progress is never persisted: reads give -1 and updates write
        // nothing.
        return prefKeyForLastQueriedTime() != null ?
                LastCreatedTimeManager.get(context, prefKeyForLastQueriedTime())
                : HighlightCreator.NO_LAST_QUERIED_TIME;
    }

    /**
     * Update the last queried time.
     *
     * @param context           the context
     * @param lastQueriedTime   the queried time
     */
    protected void updateLastQueriedTime(Context context, long lastQueriedTime) {
        String prefKey = prefKeyForLastQueriedTime();

        Dog.d(" HLC", DogFood.arg("prefKey", prefKey).arg("time", new Date(lastQueriedTime)));

        if (prefKey != null) {
            LastCreatedTimeManager.update(context, lastQueriedTime, prefKey);
        }
    }

    /**
     * Called to get the quired time to create cluster.
     * @param context Context
     * @return the current time to query cluster, or {@value HighlightCreator#NO_LAST_QUERIED_TIME} if need
     */
    protected long generateLatestQueriedTime(Context context) {
        // The default -1 makes doCreate use Long.MAX_VALUE as the end bound.
        return NO_LAST_QUERIED_TIME;
    }

    /**
     * Called to get the next kick time.
     * @param latestQueriedTime the latest queried time
     * @return the kick time; the default is 0
     */
    protected long generateNextKickTime(long latestQueriedTime) {
        return 0;
    }

    /**
     * Returns a copy; without a strategy its order is the set's unspecified iteration order.
     */
    protected List<C> sortClusters(Set<C> clusters) {
        List<C> list = new ArrayList<C>(clusters);
        if (mCreationStrategy == null) {
            return list;
        }
        Collections.sort(list, new Comparator<C>() {
            @Override
            public int compare(C lhs, C rhs) {
                long lhsDate = lhs.getNewestTakenDate();
                long rhsDate = rhs.getNewestTakenDate();
                // Compares explicitly, avoiding the overflow that subtracting two longs can cause.
                if (lhsDate > rhsDate) {
                    return 1;
                } else if (lhsDate == rhsDate) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
        return list;
    }

    /**
     * Called after project creation is completed to update other states, etc.
     */
    protected void projectCreationCompleted() {
    }

    /**
     * Called after the highlight collection is completed to update the state, etc.
     *
     * @param context   the target context
     * @param projects  the set of project created
     * @return The processed projects. Default is <code>projects</code> itself.
     */
    protected Set<WritableProject> postCreate(Context context, Set<WritableProject> projects) {
        return projects;
    }

    protected boolean shouldSkipHighlightCreation(Context context, long lastQueriedTime) {
        return false;
    }

    protected abstract String prefKeyForLastQueriedTime();

    protected abstract IMetaDataFetcher<P, V> metadataFetcher();

    protected abstract ContentsCluster<P, V, C> contentsCluster();

    /**
     * Return the kicker intent
     * @param context   the target context
     * @return The kicker intent.
     */
    protected abstract Intent kickerIntent(Context context);

    /**
     * Return the next kicked time
     * @param context   Context
     * @return the next kicked time in absolute ms
     */
    protected abstract long nextKickedTime(Context context);

    protected void updateNextKickTime(Context context, long nextKickTime) {
    }

    protected void updateCreationToTimeWithoutLatestEvent(Context context, long creationToTime) {
    }
    /**
     * The default -1 counts as unset because doCreate tests for values of zero or below.
     */
    protected long getCreationToTimeWithoutLatestEvent(Context context) {
        return HighlightCreator.NO_LAST_QUERIED_TIME;
    }

    /**
     * Return the name used for tracking
     * @return The tracking name.
     */
    protected abstract String trackingName();

    /**
     * Return the current time
     * @return the current time
     */
    protected long notificationTime() {
        return Calendar.getInstance().getTimeInMillis();
    }

    /**
     * Sets or removes the badge on each call, so repeated calls keep it matched to the current
     * permission state.
     */
    protected void showPermissionNotificationIfNeeded(Context context){
        if (!PermissionChecker.isReadExternalStoragePermissionGranted(context)) {
            BadgeManager.getInstance(context).setBadge(BadgeManager.Badge.NO_PERMISSION, 1);
        } else {
            BadgeManager.getInstance(context).removeBadge(BadgeManager.Badge.NO_PERMISSION);
        }
    }
}
