/*
 * Plain holder for a photo's comment entries, each with author and message, plus a count summary.
 */
package com.velnenor.moviecreator.rmm.facebook.data.data;

import java.util.List;

public class Comments {
    public List<CommentsData> data;
    public Summary summary;

    public static class CommentsData {
        public User from;
        public String message;
    }

}
