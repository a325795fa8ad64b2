package com.velnenor.moviecreator.rmm.facebook.data.data;

import java.util.List;

/**
 * Class which describes Feed item from Graph Api
 *
 */
public class EventFeed {
    public String id;
    public String message;
    public Likes likes;
    public Comments comments;
    public Attachments attachments;

    /**
     * Likes count object for the EventFeed
     */
    public static class Likes {
        /**
         * The like count is read from summary.total_count. The mapper uses 0 when likes is null.
         */
        public Summary summary;
    }

    /**
     * Attachments object for the EventFeed
     */
    public static class Attachments {
        public List<AttachmentsData> data;
    }

    /**
     * Attachments data item for the EventFeed
     */
    public static class AttachmentsData extends AttachmentsDetails {
        public SubAttachments subattachments;
    }

    /**
     * SubAttachments struct for the Event Attachments data item
     */
    public static class SubAttachments {
        public List<AttachmentsDetails> data;
    }

    /**
     * Attachments detail base class for the EventFeed
     */
    public static class AttachmentsDetails {
        /**
         * The mapper compares this case-sensitively with "photo" and "album" and only logs other
         * values.
         */
        public String type;
        public Target target;

        public static class Target {
            public String id;
        }
    }
}
