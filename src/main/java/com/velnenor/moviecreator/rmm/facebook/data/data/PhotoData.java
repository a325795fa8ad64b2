/*
 * Holds one photo: identity, creation time, size, image variants, uploader, caption, comments,
 * likes and paging links. The field names match those requested in the fields parameter of the
 * photo fetch, and nested classes mirror the nested response objects.
 */
package com.velnenor.moviecreator.rmm.facebook.data.data;

import java.util.Date;
import java.util.List;

public class PhotoData {
    public String id;
    public Date created_time;
    public int width;
    public int height;
    /**
     * The last entry's source becomes the summary's thumbnail.
     */
    public List<ImageEntry> images;
    public User from;
    public String name;
    public Comments comments;
    public Likes likes;
    public Paging paging;

    public static class ImageEntry {
        public String source;
        public int width;
        public int height;
    }

    public static class Likes {
        public Summary summary;
    }

    public static class Paging {
        public String previous;
        public String next;
    }

}
