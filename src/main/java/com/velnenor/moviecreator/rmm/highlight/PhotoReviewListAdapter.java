/*
 * Holds two list adapters for the photo review screen and a shared date formatter. Both adapters
 * turn each photo's URI into a media id, fetch a thumbnail for it and show the thumbnail with the
 * taken date in a new ReviewListItem. Digest lists the picked photos. Source lists every clustered
 * photo and tints a row when its URI matches a picked one.
 */
package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velnenor.moviecreator.rmm.debug.projectdump.DumpInterval;
import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapters for displaying debugging information of photo contents.
 */
public class PhotoReviewListAdapter {
    /**
     * Takes milliseconds since the epoch and formats them in the default time zone. 0 in UTC gives
     * "1970/01/01 00:00". A new formatter is made on each call because SimpleDateFormat holds
     * mutable state.
     */
    static String formatTakenDate(long date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        Date d = new Date();
        d.setTime(date);
        return f.format(d);
    }

    /**
     * Adapter class to show debugging information of picked up photos.
     */
    public static class Digest extends BaseAdapter {
        private List<PickedPhoto> mContents;
        private final Context mContext;

        public Digest(List<PickedPhoto> contents, Context context) {
            mContents = contents;
            mContext = context;
        }

        @Override
        public int getCount() {
            // The row count follows the list. getItem and getItemId return null and 0 for every
            // row, so rows cannot be told apart by item or by id.
            return mContents.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String mediaId = Uri.parse(mContents.get(position).uri).getLastPathSegment();
            // The thumbnail is fetched on the calling thread each time a row is built.
            Bitmap thumbnail = DumpInterval.ThumbnailGetUtil.getPhotoThumbnail(mContext, mediaId);
            String metaText = formatTakenDate(mContents.get(position).takenDate);
            return new ReviewListItem(mContext, thumbnail ,metaText);
        }
    }

    /**
     * Adapter class to show debugging information of photos before and after being filtered.
     */
    public static class Source extends BaseAdapter {
        private final List<PhotoData> mContents;
        private List<PickedPhoto> mDigests;
        private final Context mContext;

        public Source(List<PhotoData> contents, List<PickedPhoto> digests, Context context) {
            mContents = contents;
            mContext = context;
            mDigests = digests;
        }

        @Override
        public int getCount() {
            // Rows follow the full cluster list, not the digest, so the number of rows equals the
            // number of clustered photos.
            return mContents.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String uri = mContents.get(position).uri;
            String mediaId = Uri.parse(uri).getLastPathSegment();
            Bitmap thumbnail = DumpInterval.ThumbnailGetUtil.getPhotoThumbnail(mContext, mediaId);
            String metaText = formatTakenDate(mContents.get(position).takenDate);
            ReviewListItem item = new ReviewListItem(mContext, thumbnail ,metaText);

            // Rows are never reused, so a row that was not picked needs no background reset.
            if (isDigest(uri)) {
                int c = Color.rgb(255, 192, 203);
                item.setBackgroundColor(c);
            }

            return item;
        }

        /**
         * Scans the picked photos in order and compares URIs as exact strings. Two forms of the
         * same media URI that differ as text do not match.
         */
        private boolean isDigest(String uri) {
            boolean ret = false;
            for (PickedPhoto d : mDigests) {
                if (uri.equals(d.uri)) {
                    ret = true;
                    break;
                }
            }
            return ret;
        }

    }
}
