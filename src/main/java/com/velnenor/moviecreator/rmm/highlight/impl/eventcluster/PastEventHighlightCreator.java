/*
 * Builds an event highlight from a stored uncompleted project. The constructor reads the project's
 * picked contents and throws IllegalArgumentException if converting them to ContentInfo yields
 * null. It then installs a UserCluster that offers EVENT-flavored themes and takes its photos and
 * videos from UncompletedContentsPicker for the same project id, and adds a VideoCutHint for each
 * content. There is no scheduling: no kicker intent, a kick time of -1 and no preference key.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.eventcluster;

import android.content.Context;
import android.content.Intent;

import com.velnenor.moviecreator.rmm.highlight.ContentInfo;
import com.velnenor.moviecreator.rmm.highlight.IHighlightTheme;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.UncompletedContentsPicker;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;
import com.velnenor.moviecreator.rmm.highlight.impl.usercluster.UserCluster;
import com.velnenor.moviecreator.rmm.highlight.impl.usercluster.UserClusterHighlightCreator;
import com.velnenor.moviecreator.rmm.project.uncompleted.UncompletedProjectFacade;

import java.util.HashSet;
import java.util.Set;

/**
 * Past Event Highlight Creator for Event Highlight
 *
 */
public class PastEventHighlightCreator extends UserClusterHighlightCreator {

    /**
     * Constructor
     * @param context {@link android.content.Context} of caller.
     * @param uncompletedProId uncompleted project id
     */
    public PastEventHighlightCreator(final Context context, long uncompletedProId) {
        super();
        // Passes false when fetching the picked contents, which are then converted to ContentInfo
        // before the null check below.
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
                // Captured and selected photos are collected into one set because the same set is
                // passed for both.
                new UncompletedContentsPicker().getCapturedAndSelectedPhotos(context, uncompletedProId, set, set);
                return set;
            }

            @Override
            protected Set<PickedVideo> getUserSelectedVideos(final Context context) {
                final Set<PickedVideo> set = new HashSet<>();
                new UncompletedContentsPicker().getCapturedAndSelectedVideos(context, uncompletedProId, set, set);
                return set;
            }
        };
        // Each video cut hint keeps the content URI together with its cut start time, for use when
        // the project is built.
        for (ContentInfo info : infos) {
            this.mVideoCutHint.add(new UserClusterHighlightCreator.VideoCutHint(info.getUri(), info.getCutVideoStartTime()));
        }
    }

    @Override
    protected Intent kickerIntent(final Context context) {
        return null;
    }

    @Override
    protected String prefKeyForLastQueriedTime() {
        // Returns a null key, so no last-query time preference is named for past events.
        return null;
    }

    @Override
    protected long nextKickedTime(final Context context) {
        return -1;
    }
}
