package com.velnenor.moviecreator.rmm.highlight.impl.eventcluster;

import com.velnenor.moviecreator.rmm.highlight.PickedContent;
import com.velnenor.moviecreator.rmm.highlight.impl.SourceData;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Event Creator Utility class
 *
 */
public class Utils {

    /**
     * Delete contents as duplicated contents from contents list
     *
     * @param contents contents to delete duplicates from
     * @param uris     uri list to delete
     * @return number of deleted duplicate contents
     */
    public static int deleteDuplicateContents(Set<? extends SourceData> contents, Set<String> uris) {
        // Counts every removed element, so several contents sharing one uri each add to the total.
        int numberDeleted = 0;
        for (String uri : uris) {
            final Iterator<? extends SourceData> iterator = contents.iterator();
            while (iterator.hasNext()) {
                SourceData c = iterator.next();
                // Each content's uri must be non-null, or equals throws.
                if (c.uri.equals(uri)) {
                    iterator.remove();
                    numberDeleted++;
                }
            }
        }
        return numberDeleted;
    }

    /**
     * Get uri list to compare duplicated uris
     *
     * @param pickedContents picked contents
     * @return uri list
     */
    public static Set<String> getUris(Set<? extends PickedContent> pickedContents) {
        // A new set, so duplicate uris among the picks appear once.
        final Set<String> uriSet = new HashSet<>();
        for (PickedContent pickedContent : pickedContents) {
            uriSet.add(pickedContent.uri);
        }
        return uriSet;
    }

    /**
     * Get uri list
     *
     * @param pickedVideos picked videos
     * @param pickedPhotos picked photos
     * @return uri list
     */
    public static Set<String> getUris(Set<? extends PickedContent> pickedVideos, Set<? extends PickedContent> pickedPhotos) {
        // A uri present among both videos and photos appears once in the result.
        final Set<String> uriSet = new HashSet<>();
        uriSet.addAll(getUris(pickedVideos));
        uriSet.addAll(getUris(pickedPhotos));
        return uriSet;
    }
}
