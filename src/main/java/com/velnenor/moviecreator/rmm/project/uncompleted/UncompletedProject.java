/*
 * Holds an unfinished project's settings together with the set of content picked for it, both read
 * from and written to the database by UncompletedProjectDbAccessor. The settings are final and set
 * in a package-private constructor. pickedContents starts empty and is filled after construction
 * by the accessor's with-contents reads.
 */
package com.velnenor.moviecreator.rmm.project.uncompleted;

import com.velnenor.moviecreator.rmm.highlight.ContentInfo;
import com.velnenor.moviecreator.rmm.highlight.PickMethod;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/**
 * Definitions of data objects stored when unfinished highlights (UncompletedProjects) are created.
 */
public class UncompletedProject {
    public final long id;
    public final String title;
    public final String subTitle;
    public final int numOfSlots;
    public final boolean isPast;
    public final int maxSlotDuration;
    /**
     * Neither class overrides equals or hashCode, so this set tells contents apart by identity;
     * two objects read for the same row are both kept.
     */
    public final Set<UncompletedPickedContent> pickedContents = new HashSet<>();

    UncompletedProject(long id, String title, String subTitle, int numOfSlots,
            int maxSlotDuration, boolean isPast) {
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
        this.numOfSlots = numOfSlots;
        this.maxSlotDuration = maxSlotDuration;
        this.isPast = isPast;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // Reflection over the declared fields also reaches pickedContents, which prints through
        // each content's toString; a field that cannot be read is skipped silently.
        for (Field field : this.getClass().getDeclaredFields()){
            try {
                // Each field appears as a quoted name and colon, then its value and a comma, so an
                // id of 5 prints as "id:"5, followed by a space.
                builder.append("\"")
                    .append(field.getName())
                    .append(":\"")
                    .append(field.get(this))
                    .append(", ");
            } catch (IllegalAccessException | IllegalArgumentException e) {
            }
        }

        return builder.toString();
    }

    public static class UncompletedPickedContent {
        public final long id;
        public final String uri;
        public final String data;
        public final long dateTaken;
        public final ContentInfo.ContentType type;
        public final int cutStartMs;
        public final long uncompletedProjectId;
        public final PickMethod pickMethod;

        UncompletedPickedContent(long id, String uri, String data, long dateTaken,
                ContentInfo.ContentType type, int cutStartMs, long uncompletedProjectId,
                PickMethod pickMethod) {
            this.id = id;
            this.uri = uri;
            this.data = data;
            this.dateTaken = dateTaken;
            this.type = type;
            this.cutStartMs = cutStartMs;
            this.uncompletedProjectId = uncompletedProjectId;
            this.pickMethod = pickMethod;
        }

        /**
         * Omits data and dateTaken, and starts and ends with a newline so the contents of a
         * printed set appear one per line.
         */
        public String toString() {
            return "\nid=" + id
                    + ", uri=" + uri
                    + ", type=" + type
                    + ", cutStartMs=" + cutStartMs
                    + ", uncompletedProjectId=" + uncompletedProjectId
                    + ", pickMethod=" + pickMethod + "\n";
        }
    }
}
