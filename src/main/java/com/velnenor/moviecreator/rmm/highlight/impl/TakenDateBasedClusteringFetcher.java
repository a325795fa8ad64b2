package com.velnenor.moviecreator.rmm.highlight.impl;

import com.velnenor.moviecreator.rmm.highlight.PickedContent;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogDump;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.util.RandomUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Clustering based on taken date to pick up contents.
 */
public class TakenDateBasedClusteringFetcher {

    /**
     * Same as the full overload, but with no partial highlight content.
     */
    public static List<PickedContent> fetch(Collection<PickedPhoto> pickupPhotoSet,
            Collection<PickedVideo> hasMetaVideosToPickUp,
            Collection<PickedVideo> noMetaVideosToPickUp,
            int maxContentsNum, long includeUri) {
        return fetch(pickupPhotoSet, hasMetaVideosToPickUp, noMetaVideosToPickUp, maxContentsNum, includeUri, null);
    }

    /**
     * Picks up contents based on taken date.
     *
     * @param pickupPhotoSet
     *            The set of photo contents which should be picked up.
     * @param hasMetaVideosToPickUp
     *            The set of video cut contents which should be picked up.
     * @param noMetaVideosToPickUp
     *            The set of video cut contents which should be picked up.
     * @param maxContentsNum
     *            The number of contents to pick up.
     * @param includeUri
     *            The minimum interval between taken dates that separates contents.
     * @param partialHighLightContent
     *            The partial highlight content, always picked when found in a cluster.
     * @return picked up contents.
     */
    public static List<PickedContent> fetch(Collection<PickedPhoto> pickupPhotoSet,
            Collection<PickedVideo> hasMetaVideosToPickUp,
            Collection<PickedVideo> noMetaVideosToPickUp,
            final int maxContentsNum, final long includeUri,
            PickedContent partialHighLightContent) {

        // The clustering and picking up algorithm:
        //
        //  0. Collect all contents (photos + videos).
        //  1. Sort all contents by taken date.
        //  2. Calculate the intervals between neighbouring contents and
        //     sort them, longest first.
        //  3. Use the contents after the (maxContentsNum - 1) longest
        //     intervals as cluster separators.
        //  4. Split the contents into clusters at the separators.
        //  5. Pick up the partial highlight content first, if given.
        //  6. Pick up contents from each cluster in turn until enough are picked.
        //     Videos with meta data weigh 3, videos without meta data 2, photos 1.

        DogFood.I tracer = DogFood.nu();
        List<PickedContent> pickedContentList = new ArrayList<PickedContent>();

        // 0. Create contents list
        final List<PickedContent> allPickedContentList = createAllContentsList(pickupPhotoSet, // step 0
                        hasMetaVideosToPickUp, noMetaVideosToPickUp);

        // Empty input wins over every maxContentsNum check. A single requested content is picked
        // from the unsorted list without clustering.
        if (allPickedContentList.isEmpty()) {
            Dog.d(" HLC", DogFood.msg("all contents is empty..."));
            return pickedContentList;
        } else if (maxContentsNum <= 0) {
            return new ArrayList<PickedContent>();
        } else if (maxContentsNum == 1) {
            int idx = RandomUtil.getRandomInt(allPickedContentList.size());
            pickedContentList.add(allPickedContentList.get(idx));
            return pickedContentList;
        }

        // Works on a copy, because both the sort and the retainAll in createIntervalDurationList
        // change this list, and allPickedContentList must stay as built.
        List<PickedContent> sortedContentList = new ArrayList<PickedContent>(allPickedContentList);

        // step 1 -- Sort all of contents by taken date.
        Collections.sort(sortedContentList, new PickedContent.TakenDateComparator());

        // step 2 -- Calculate time intervals between neighbouring contents
        //           and sort them, longest first.
        HashMap<PickedContent, Long> tl = createIntervalDurationList(sortedContentList, includeUri);
        List<Map.Entry<PickedContent, Long>> nl =
                new ArrayList<Map.Entry<PickedContent, Long>>(tl.entrySet());
        // Collections.sort is stable, so equal intervals keep their taken-date order from the
        // LinkedHashMap.
        Collections.sort(nl, getValueComparator());

        // step 3 -- Create the separator list based on time intervals.
        final List<String> separatorUriList;

        // No interval is long enough to separate contents.
        if (nl.isEmpty()) {
            // When no interval reaches includeUri, only one content is returned, whatever
            // maxContentsNum is.
            int idx = RandomUtil.getRandomInt(sortedContentList.size());
            pickedContentList.add(sortedContentList.get(idx));
            tracer.msg("fetch() finished, pickedContents.size() = " + pickedContentList.size());
            return pickedContentList;
        } else {
            separatorUriList = createSeparatorList(nl, maxContentsNum); // separator contents.
        }

        tracer.msg("fetch(), separatorList.size()=" + separatorUriList.size());


        // step 4 -- Create each cluster list based on separator uri list.
        final List<Cluster> clusterList = createClusterList(sortedContentList, separatorUriList);

        // 5. Pick up the partial highlight content first.
        List<Cluster> removedFromClusterList = new ArrayList<Cluster>();
        // Iterates over a copy because matching clusters are removed from clusterList inside the
        // loop.
        for (Cluster cluster : new ArrayList<Cluster>(clusterList)) {
            tracer.msg("Cluster  : %2d content(s) = %2d video(s) + %2d photo(s)",
                    cluster.getVideoNum()+cluster.getPhotoNum(),
                    cluster.getVideoNum(),
                    cluster.getPhotoNum());

            // remove() calls equals on the uri, so the partial highlight content needs a non-null
            // uri.
            if (partialHighLightContent != null
                    && cluster.remove(partialHighLightContent.uri)) {
                pickedContentList.add(partialHighLightContent);
                clusterList.remove(cluster);
                removedFromClusterList.add(cluster);
            }
        }

        // 6. Pick up final contents.
        //  Pick up each cluster by Pick() -> Remove from Cluster->
        //  repeat until there are no contents/cluster.
        while ((!clusterList.isEmpty() || !removedFromClusterList.isEmpty())
                && pickedContentList.size() < maxContentsNum) {
            // Iterates over a copy because empty clusters are removed inside the loop. Each pass
            // either picks a content, which removes it from its cluster, or drops a cluster, so
            // the outer loop ends.
            for (Cluster cluster : new ArrayList<Cluster>(clusterList)) {
                PickedContent pickedContent=cluster.pickup(hasMetaVideosToPickUp,
                        noMetaVideosToPickUp);
                if (pickedContent != null) {
                    cluster.remove(pickedContent.uri);
                    pickedContentList.add(pickedContent);
                } else {
                    // Because there are no pickable photo/video in this cluster,
                    // this cluster will never become pickable cluster.
                    // Remove this cluster from all cluster list.
                    clusterList.remove(cluster);
                }

                // Stops partway through a lap, so clusters later in the list give nothing once the
                // limit is hit.
                if (pickedContentList.size() >= maxContentsNum) {
                    break;
                }
            }

            // The cluster that gave the partial highlight content takes part
            // again from the next lap on.
            clusterList.addAll(removedFromClusterList);
            removedFromClusterList.clear();
        }

        Dog.v(" HLC", tracer.trc());

        return pickedContentList;
    }

    /**
     * Comparator by interval, longest first
     * @return Comparator by interval, longest first
     */
    private static Comparator<Map.Entry<PickedContent, Long>>
            getValueComparator() {
        return new Comparator<Map.Entry<PickedContent, Long>>() {
            @Override
            public int compare(Map.Entry<PickedContent, Long> e1, Map.Entry<PickedContent, Long> e2) {
                // Arguments are swapped (e2 against e1) to sort in descending order, longest
                // interval first.
                return (e2.getValue().compareTo(e1.getValue()));
            }
        };
    }

    private static  List<PickedContent> createAllContentsList(
            Collection<PickedPhoto> pickupPhotoSet,
            Collection<PickedVideo> hasMetaVideosToPickUp,
            Collection<PickedVideo> noMetaVideosToPickUp) {

        Dog.I tb = Dog.d(" HLC");

        List<PickedContent> allPickedContentList = new ArrayList<PickedContent>();

        if (pickupPhotoSet != null) {
            // Copying into a HashSet removes duplicate entries before they reach the list. The
            // order here is irrelevant, since step 1 sorts by taken date.
            Collection<PickedPhoto> removedPhotoSet = new HashSet<PickedPhoto>(pickupPhotoSet);
            removedPhotoSet.remove(null); // for safety. photo should not be null.
            Collection<PickedPhoto> pickupPhotoList = new ArrayList<PickedPhoto>(removedPhotoSet);
            allPickedContentList.addAll(pickupPhotoList); // Add all photo cut contents.
            tb.arg("photos", pickupPhotoList.size());
        }
        if (hasMetaVideosToPickUp != null) {
            Collection<PickedVideo> removedVideoSet = new HashSet<PickedVideo>(hasMetaVideosToPickUp);
            removedVideoSet.remove(null); // for safety. videoCut should not be null.
            Collection<PickedVideo> pickupVideoList = new ArrayList<PickedVideo>(removedVideoSet);
            allPickedContentList.addAll(pickupVideoList); // Add all video cut contents.
            tb.arg("hasMetaVideos", pickupVideoList.size());
        }
        if (noMetaVideosToPickUp != null) {
            Collection<PickedVideo> removedVideoSet = new HashSet<PickedVideo>(noMetaVideosToPickUp);
            removedVideoSet.remove(null); // for safety. videoCut should not be null.
            Collection<PickedVideo> noMetaList = new ArrayList<PickedVideo>(removedVideoSet);
            allPickedContentList.addAll(noMetaList);
            tb.arg("noMetaVideos", noMetaList.size());
        }

        tb.res(new DogDump(allPickedContentList, false)).pet();
        return allPickedContentList;
    }

    private static HashMap<PickedContent, Long> createIntervalDurationList(
            List<PickedContent> sortedContentList, long includeUri) {

        // A LinkedHashMap keeps entries in taken-date order, which the stable sort in step 2
        // relies on for ties.
        HashMap<PickedContent, Long> tl = new LinkedHashMap<PickedContent, Long>();
        Set<PickedContent> separateContentSet = new HashSet<PickedContent>();
        List<PickedContent> tmpList = new ArrayList<PickedContent>();

        long prevTakenDate = 0;
        long duration = 0;
        for (PickedContent content : sortedContentList) {
            // Calculate the time interval from the previous content.
            if (prevTakenDate > 0) {
                duration = (content.takenDate() - prevTakenDate);
            } else {
                duration = 0;
            }
            // An interval of at least includeUri closes the current group and makes this content a
            // key. With includeUri 10 and dates 100, 105, 130, 132, 200 the keys are 130 (25) and
            // 200 (68), and the groups are {100,105}, {130,132} and {200}. If includeUri is zero
            // or less, the first content is also a key with interval 0.
            if (duration >= includeUri) {
                tl.put(content, duration);
                if (!tmpList.isEmpty()) {
                    // Shuffling and taking element 0 keeps one random member of the closed group.
                    Collections.shuffle(tmpList);
                    separateContentSet.add(tmpList.get(0));
                    tmpList.clear();
                }
            }
            tmpList.add(content);
            prevTakenDate = content.takenDate();
        }

        // Closes the last group, which has no following gap.
        if (!tmpList.isEmpty()) {
            Collections.shuffle(tmpList);
            separateContentSet.add(tmpList.get(0));
        }

        // Keep only one randomly chosen content of each group of close contents.
        sortedContentList.retainAll(separateContentSet);

        return tl;
    }

    private static  List<String> createSeparatorList(
            List<Map.Entry<PickedContent, Long>> nl,
            int maxContentsNum) {

        List<String> separatorUriList = new ArrayList<String>();
        // At most maxContentsNum - 1 separators, so at most maxContentsNum clusters. With
        // maxContentsNum 4 and 6 intervals, the 3 longest are used.
        int endIdx = maxContentsNum - 1;
        if (endIdx >= nl.size()) {
            endIdx = nl.size();
        }
        for (int i = 0; i < endIdx; ++i) {
            String uri = null;
            PickedContent entry = nl.get(i).getKey();
            if (entry instanceof PickedPhoto) {
                uri = ((PickedPhoto)entry).uri;
            } else if (entry instanceof PickedVideo) {
                uri = ((PickedVideo)entry).uri;
            }
            // Keys that are neither PickedPhoto nor PickedVideo give no uri, so they are never
            // separators.
            if (uri != null) {
                separatorUriList.add(uri);
            }
        }

        return separatorUriList;
    }

    private static  List<Cluster> createClusterList(
            List<PickedContent> sortedContentList,
            List<String> separatorUriList) {

        List<List<PickedContent>> clusterContentList = new ArrayList<List<PickedContent>>();
        List<PickedContent> contents = new ArrayList<PickedContent>();
        // The first cluster always exists. If the first content is a separator, it stays empty,
        // and step 6 drops it on its first pickup.
        clusterContentList.add(contents); // Cluster1.

        for (PickedContent entry : sortedContentList) {
            String uri=null;
            if (entry instanceof PickedPhoto) {
                uri = ((PickedPhoto)entry).uri;
            } else if (entry instanceof PickedVideo) {
                uri = ((PickedVideo)entry).uri;
            }
            // Only contents still present after retainAll can start a new cluster.
            if (separatorUriList.contains(uri)) {
                contents = new ArrayList<PickedContent>();
                clusterContentList.add(contents);
            }
            contents.add(entry);
        }

        final List<Cluster> clusterList = new ArrayList<Cluster>();
        for (List<PickedContent> clusterContent : clusterContentList) {
            clusterList.add(new Cluster(clusterContent));
        }
        return clusterList;
    }

    /**
     * The TreeSet keeps a single content for entries that TakenDateComparator treats as equal.
     */
    private static class Cluster {
        // TreeSet because pickedContents should be sorted by takenDate-order.
        private final TreeSet<PickedContent> pickedContents =
                new TreeSet<PickedContent>(new PickedContent.TakenDateComparator());

        private int videoNum = 0;
        private int photoNum = 0;

        Cluster(List<PickedContent> contents) {
            pickedContents.addAll(contents);
            countContentsNum();
        }

        int getVideoNum() {
            return videoNum;
        }

        int getPhotoNum() {
            return photoNum;
        }

        /**
         * Runs once at construction. The counts do not follow later remove() calls and are used
         * only for trace output.
         */
        private void countContentsNum() {
            // Counting a number of video/photo from pickedContents.
            for (PickedContent content : pickedContents) {
               if (content instanceof PickedVideo) {
                   videoNum++;
               } else if (content instanceof PickedPhoto) {
                   photoNum++;
               }
            }
        }

        /**
         * Removes only the first match. Returning right after remove() avoids a
         * ConcurrentModificationException from the ongoing iteration.
         */
        private boolean remove(String uri) {
            for (PickedContent content : pickedContents) {
                if (uri.equals(content.uri)) {
                    pickedContents.remove(content);
                    return true;
                }
            }
            return false;
        }
        /**
         * Weighted random choice: videos with meta data count 3 times, videos without meta data 2
         * times, photos once. One meta video, one no-meta video and two photos give 7 slots, so
         * the meta video wins 3 in 7 times. A video found in neither collection is never picked.
         */
        private PickedContent pickup(Collection<PickedVideo> hasMetaVideoListToPickup, Collection<PickedVideo> noMetaListToPickup) {
            List<PickedContent> pickList = new ArrayList<PickedContent>();
            for (PickedContent content : pickedContents) {
                if (content instanceof PickedVideo) {
                    if (hasMetaVideoListToPickup != null && !hasMetaVideoListToPickup.isEmpty()
                            && hasMetaVideoListToPickup.contains(content)) {
                        for (int i = 0; i < 3; i++) {
                            pickList.add(content);
                        }
                    } else if (noMetaListToPickup != null && !noMetaListToPickup.isEmpty()
                            && noMetaListToPickup.contains(content)) {
                        for (int i = 0; i < 2; i++) {
                            pickList.add(content);
                        }
                    }
                }
                else if (content instanceof PickedPhoto) {
                    pickList.add(content);
                }
            }

            // Null tells fetch() that this cluster has nothing pickable left, and fetch() then
            // drops the cluster.
            if (pickList.size() == 0) {
                return null;
            } else {
                int idx = RandomUtil.getRandomInt(pickList.size());
                return pickList.get(idx);
            }
        }
    }
}
