package com.velnenor.moviecreator.rmm.highlight;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Content chooser class for highlight movie.
 */
public class HighlightContentChooser {

    /**
     * Only static helpers, so no instances.
     */
    private HighlightContentChooser() {
    }

    /**
     * Choose contents if the number of contents exceed the limitation.
     * @param targetPhotos the target photos
     * @param targetVideos the target videos
     * @param outputPhotos the chosen photos
     * @param outputVideos the chosen videos
     * @param limit the limit of the number of contents
     * @param limitVideos the limit of the number of videos
     */
    public static void choose(Set<PickedPhoto> targetPhotos,
            Set<PickedVideo> targetVideos,
            Set<PickedPhoto> outputPhotos,
            Set<PickedVideo> outputVideos,
            int limit,
            int limitVideos) {
        List<PickedPhoto> photoList = new ArrayList<PickedPhoto>(targetPhotos);
        List<PickedVideo> videoList = new ArrayList<PickedVideo>(targetVideos);
        // Nothing is dropped unless photos and videos together exceed limit.
        if (photoList.size() + videoList.size() > limit) {
            Comparator<PickedContent> comparator = new Comparator<PickedContent>() {
                @Override
                public int compare(final PickedContent pickedContent1,
                        final PickedContent pickedContent2) {
                    if (pickedContent1.takenDate() > pickedContent2.takenDate()) {
                        return 1;
                    } else if (pickedContent1.takenDate() == pickedContent2.takenDate()) {
                        return 0;
                    }
                    return -1;
                }
            };
            // Sorting by takenDate keeps the survivors in date order. That order survives only if
            // the output sets keep insertion order.
            Collections.sort(photoList, comparator);
            Collections.sort(videoList, comparator);
            // Example with limit 40 and limitVideos 10. With 35 photos and 15 videos, photos are
            // cut to 30 and videos to 10. With 20 photos and 25 videos, only videos are cut, to
            // 20. With 45 photos and 5 videos, photos are cut to 35.
            if (videoList.size() > limitVideos) {
                int photoLimit = limit - limitVideos;
                if (photoList.size() > photoLimit) {
                    reduceContents(photoList, photoLimit);
                    reduceContents(videoList, limitVideos);
                } else {
                    reduceContents(videoList, limit - targetPhotos.size());
                }
            } else {
                reduceContents(photoList, limit - targetVideos.size());
            }
        }
        outputPhotos.addAll(photoList);
        outputVideos.addAll(videoList);
    }

    /**
     * Choose contents if the number of contents exceed the limit.
     * @param target the target contents
     * @param limit the limit of the number of contents
     * @return the chosen contents
     */
    /* package */static Set<PickedContent> choose(
            Set<? extends PickedContent> target, int limit) {
        // Null or empty input gives a new empty set, never null.
        if (target == null || target.isEmpty()) {
            return new HashSet<PickedContent>();
        }
        // Works on a copy, so the caller's set is left untouched.
        List<? extends PickedContent> targetList = new ArrayList<PickedContent>(target);
        if (targetList.size() > limit) {
            reduceContents(targetList, limit);
        }
        return new HashSet<PickedContent>(targetList);
    }

    /**
     * Reduce the number of contents.
     * @param target the target contents
     * @param limit the limit of the number of contents
     */
    private static void reduceContents(List<? extends PickedContent> target, int limit) {
        // When limit is not below the size, delSize is zero or negative and nothing is removed.
        int delSize = target.size() - limit;
        Random random = new Random();
        for (int i = 0; i < delSize; i++) {
            // Removal is random, so the same input can give different survivors on each call.
            int index = random.nextInt(target.size());
            target.remove(index);
        }
    }
}
