/*
 * Builds UncompletedPickedContent objects for callers outside the package, since that class's
 * constructor is package-private.
 */
package com.velnenor.moviecreator.rmm.project.uncompleted;

import com.velnenor.moviecreator.rmm.highlight.ContentInfo;
import com.velnenor.moviecreator.rmm.highlight.PickMethod;

public class UncompletedPickedContentFactory {
    /**
     * For content not yet stored: the id is set to -1, and insertUncompletedPickedContent never
     * writes the id, so a stored row gets its id from the INTEGER PRIMARY KEY column instead.
     */
    public static UncompletedProject.UncompletedPickedContent createUncompletedPickedContent(
            String uri,
            String data,
            long dateTaken,
            ContentInfo.ContentType type,
            int cutStartMs,
            long uncompletedProjectId,
            PickMethod pickMethod) {
        return createUncompletedPickedContent(-1L,
                uri,
                data,
                dateTaken,
                type,
                cutStartMs,
                uncompletedProjectId,
                pickMethod);
    }

    /**
     * Package-private overload for content that already carries a row id; the public overload
     * delegates here.
     */
    static UncompletedProject.UncompletedPickedContent createUncompletedPickedContent(
            long id,
            String uri,
            String data,
            long dateTaken,
            ContentInfo.ContentType type,
            int cutStartMs,
            long uncompletedProjectId,
            PickMethod pickMethod) {
        return new UncompletedProject.UncompletedPickedContent(
                id,
                uri,
                data,
                dateTaken,
                type,
                cutStartMs,
                uncompletedProjectId,
                pickMethod);
    }
}
