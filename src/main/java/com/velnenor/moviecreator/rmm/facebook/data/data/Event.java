package com.velnenor.moviecreator.rmm.facebook.data.data;

import java.util.Date;
import java.util.List;

/**
 * Class which describes a true "Event" item from Graph Api
 *
 */
public class Event {
    /**
     * The mapper parses this as a long with Long.parseLong, so it must hold digits only; anything
     * else throws NumberFormatException.
     */
    public String id;
    public Place place;
    public Cover cover;
    /**
     * The mapper turns these into epoch milliseconds. A missing end_time becomes -1, and a missing
     * updated_time becomes 0 in summaries.
     */
    public Date start_time;
    public Date end_time;
    public Date updated_time;
    public String name;
    public Photos photos;
    public Feed feed;

    /**
     * Place item for the Event
     */
    public static class Place {
        public String name;
    }

    /**
     * Cover item for the Event
     */
    public static class Cover {
        public String id;
        public String source;
    }

    /**
     * Image item for the Event
     */
    public static class Image {
        public String id;
        public User from;
        public Date created_time;
        public List<ImageEntry> images;
    }

    /**
     * Image entry object for the Event
     */
    public static class ImageEntry {
        public String source;
        public int width;
        public int height;
    }

    /**
     * Photos struct within Event
     */
    public static class Photos {
        /**
         * With no cover, getCoverSource uses the first image entry of the first element here.
         */
        public List<Image> data;
        public Paging paging;
    }

    /**
     * Feed item for the Event
     */
    public static class Feed {
        public String object_id;
        public Paging paging;
    }

    /**
     * Paging object for the Event
     */
    public static class Paging {
        public String next;
        public String previous;

    }

}
