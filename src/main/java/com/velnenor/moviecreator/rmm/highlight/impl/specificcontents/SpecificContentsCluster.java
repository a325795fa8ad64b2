/*
 * Groups a fixed list of target URIs into one highlight cluster. doGetClusters converts the Uri
 * list to strings and asks the supplied fetcher for their photo and video metadata. If anything
 * comes back, it hands the sets to doCluster, which wraps all of them in a single
 * HighlightCluster. That cluster gets RANDOM-flavor theme candidates, the BASIC highlight type and
 * a date span from the earliest to the latest positive taken date. When nothing is found it
 * returns null instead of an empty set.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.specificcontents;

import android.content.Context;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.highlight.ContentsCluster;
import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.IHighlightTheme;
import com.velnenor.moviecreator.rmm.highlight.IMetaDataFetcher;
import com.velnenor.moviecreator.rmm.highlight.impl.HighlightCluster;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;
import com.velnenor.moviecreator.rmm.logdog.Dog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Cluster the contents.
 */
class SpecificContentsCluster extends ContentsCluster<PhotoData, VideoData, HighlightCluster> {
    /**
     * Holds the URIs chosen by the caller, kept as given and converted to strings on each fetch.
     */
    private List<Uri> mTargets;

    public SpecificContentsCluster(List<Uri> targets) {
        mTargets = targets;
    }

    @Override
    protected Set<HighlightCluster> doGetClusters(IMetaDataFetcher<PhotoData, VideoData> metaDataFetcher,
                                                  long fromValue, long tillValue, Context context) {
        // Stays null when no metadata was found, so callers receive null rather than an empty set.
        Set<HighlightCluster> clusters = null;

        Set<PhotoData> photos = new HashSet<>();
        Set<VideoData> videos = new HashSet<>();

        metaDataFetcher.getMeta(context, getTargets(), photos, videos);

        if (photos.size() > 0 || videos.size() > 0) {
            Dog.d(" HLC")
                    .msg("Make the cluster from %d photo(s) and %d video(s).", photos.size(), videos.size())
                    .pet();
            clusters = doCluster(photos, videos, context);
        } else {
            Dog.d(" HLC")
                    .msg("No target contents to cluster.")
                    .pet();
        }
        return clusters;
    }

    /**
     * Builds a new string list on each call, so changes the fetcher makes to the list do not reach
     * mTargets.
     */
    private List<String> getTargets() {
        List<String> targets = new ArrayList<>();
        for (Uri uri : mTargets) {
            targets.add(uri.toString());
        }
        return targets;
    }

    @Override
    public HighlightCluster createOneCluster(Context context, Set<PhotoData> photos, Set<VideoData> videos) {
        return null;
    }

    /**
     * All photos and videos go into one cluster, so the returned set holds exactly one element.
     */
    @Override
    protected Set<HighlightCluster> doCluster(Set<PhotoData> photos, Set<VideoData> videos, Context context) {
        Set<HighlightCluster> clusterSet = new HashSet<>();
        clusterSet.add(makeCluster(photos, videos, context));
        return clusterSet;
    }

    private HighlightCluster makeCluster(Set<PhotoData> photos, Set<VideoData> videos, Context context) {
        IHighlightTheme[] themes;
        themes = HighlightThemeSelector.createCandidates(context, HighlightThemeSelector.Flavor.RANDOM);

        // -1 marks an unknown span and is kept when no content has a positive taken date.
        long from = -1;
        long till = -1;

        ArrayList<Long> dateList = getContentsTakenDateList(photos, videos);
        int size = dateList.size();
        // With one date the span is that instant, for example a single photo taken at 1000 gives
        // from = till = 1000.
        if (size == 1) {
            from = dateList.get(0);
            till = from;
        } else if (size > 1) {
            // Sorting ascending puts the earliest date first and the latest last, so dates 300,
            // 100 and 200 give from 100 and till 300.
            Collections.sort(dateList);
            from = dateList.get(0);
            till = dateList.get(dateList.size() - 1);
        }

        return new HighlightCluster(photos, videos, themes, highlightType(), from, till, context);
    }

    private IHighlightPicker.HighlightType highlightType() {
        return IHighlightPicker.HighlightType.BASIC;
    }

    private ArrayList<Long> getContentsTakenDateList(Set<PhotoData> photos,
                                                     Set<VideoData> videos) {
        // Only positive taken dates are collected.
        ArrayList<Long> dateList = new ArrayList<>();
        for (PhotoData photo : photos) {
            long date = photo.takenDate;
            if (date > 0) {
                dateList.add(date);
            }
        }
        for (VideoData video : videos) {
            long date = video.takenDate;
            if (date > 0) {
                dateList.add(date);
            }
        }
        return dateList;
    }
}
