/*
 * Feeds the source-video list. Each row is a ReviewListItem showing a thumbnail taken 500 ms into
 * the video and its formatted taken date, with a pink background when the video's uri appears in
 * the digest. getView builds a fresh row on every call, and digest membership is found by a linear
 * scan of the picked list.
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
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class VideoReviewListAdapter extends BaseAdapter {

    private final List<VideoData> mContents;

    private final Context mContext;

    private final List<PickedVideo> mDigests;

    public VideoReviewListAdapter(List<VideoData> contents,
                                  List<PickedVideo> digest ,
                                  Context context) {
        mContents = contents;
        mDigests = digest;
        mContext = context;
    }

    @Override
    public int getCount() {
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
        String contentUri = mContents.get(position).uri;
        // The last path segment of the content uri serves as the id for the thumbnail lookup.
        String id = Uri.parse(contentUri).getLastPathSegment();
        int thumbnailTimeMs = 500;
        Bitmap thumbnailImage =
                DumpInterval.ThumbnailGetUtil.getVideoThumbnail(mContext, id, thumbnailTimeMs);
        String msg = formatTakenDate(mContents.get(position).takenDate);
        ReviewListItem item = new ReviewListItem(mContext , thumbnailImage, msg);
        // Matching is by exact string equality of uris, so the same video written as a different
        // uri string is not tinted.
        if (isDigest(contentUri)) {
            item.setBackgroundColor(Color.rgb(255, 192, 203));
        }
        return item;
    }

    private boolean isDigest(String contentUri) {
        for (PickedVideo pickedPhoto : mDigests) {
            if (contentUri.equals(pickedPhoto.uri)) {
                return true;
            }
        }
        return false;
    }

    private String formatTakenDate(long takenDate) {
        // takenDate is read as milliseconds since the epoch and shown in the device's default time
        // zone and locale; a new formatter is made on each call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());
        Date d = new Date();
        d.setTime(takenDate);
        return sdf.format(d);
    }
}
