/*
 * Gives each kind of project interval a way to show itself as a row in the project dump list, plus
 * a helper that loads thumbnails from the media store. Photo and Video take the media id from the
 * last path segment of their content URI, fetch a thumbnail through ThumbnailGetUtil, and wrap it
 * with the start time, duration and a message in a DumpListView. Background, Text and Bgm return
 * no view, so the list leaves them out. Every kind still reports its duration, so the caller can
 * keep a running start time.
 */
package com.velnenor.moviecreator.rmm.debug.projectdump;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.velnenor.moviecreator.rmm.inputsource.VisualInputSource;
import com.velnenor.moviecreator.rmm.project.BackgroundInterval;
import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.PhotoInterval;
import com.velnenor.moviecreator.rmm.project.TextInterval;
import com.velnenor.moviecreator.rmm.project.VideoInterval;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;

/**
 * This interface is used for DumpProjectActivity. UI use it to show what is
 * included in the project.
 */
public interface DumpInterval {
    /**
     * Return the list item view of this interval.
     *
     * @param start
     *            interval:start time.
     * @param context
     *            context
     */
    public View createDumpView(int start, Context context);

    /**
     * Returns the interval's length in milliseconds; callers add these up to get the next
     * interval's start, so it counts even for kinds whose createDumpView returns null.
     */
    public int getDuration();

    /**
     * ThumbnailImage get utility
     */
    static class ThumbnailGetUtil {
        /**
         * Looks up the MINI_KIND thumbnail for a media store image id; the id must be a decimal
         * number, or Long.parseLong throws NumberFormatException.
         */
        public static Bitmap getPhotoThumbnail(Context context, String id) {
            ContentResolver cr = context.getContentResolver();
            Bitmap bmp = MediaStore.Images.Thumbnails.getThumbnail(cr, Long.parseLong(id),
                    MediaStore.Images.Thumbnails.MINI_KIND, null);
            return bmp;
        }

        /**
         * Builds the video's content URI by appending the id to the external video URI, resolves
         * it to a file path, and grabs the frame at millisec; returns null when the media store
         * has no path for it.
         */
        public static Bitmap getVideoThumbnail(Context context, String id, int millisec) {
            Uri uri = Uri.parse(MediaStore.Video.Media.EXTERNAL_CONTENT_URI + "/" + id);
            String path = getPath(context, uri);
            if (path == null) {
                return null;
            }
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                // getFrameAtTime takes microseconds, so the millisecond offset is scaled by 1000;
                // a cut start of 2500 ms asks for the frame at 2,500,000 µs.
                return retriever.getFrameAtTime(1000L * millisec);
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    // Nothing more to do once the frame has been taken.
                }
            }
        }

        /**
         * Reads the DATA column of the first row the URI resolves to, and gives null when the
         * query returns no cursor or an empty one.
         */
        private static String getPath(Context context, Uri uri) {
            ContentResolver contentResolver = context.getContentResolver();
            String[] proj = {
                MediaStore.Video.Media.DATA
            };
            Cursor cursor = contentResolver.query(uri, proj, null, null, null);
            String strRet = null;
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                strRet = cursor.getString(0);
            }
            if (cursor != null) {
                cursor.close();
            }
            return strRet;
        }
    }

    static class Photo extends PhotoInterval implements DumpInterval {
        public Photo(long id, int startTime, int duration, String contentUri, String data,
                VisualInputSource.Focus focus, String hash, long size, String source,
                String sourceExtra) {
            super(id, startTime, duration, contentUri, data, focus, hash, size, source,
                    sourceExtra);
        }

        @Override
        public View createDumpView(int start, Context context) {
            // The last path segment of the content URI is used as the media store image id.
            String id = Uri.parse(this.contentUri).getLastPathSegment();
            Bitmap thumbnail = ThumbnailGetUtil.getPhotoThumbnail(context, id);
            String message = "This is Photo interval.";
            // The row shows the start passed in by the caller, which is the running total of
            // earlier durations, not this interval's own start field.
            return new DumpListView(context, thumbnail, start, mDurationMs, message);
        }

        @Override
        public int getDuration() {
            return this.mDurationMs;
        }
    }

    static class Video extends VideoInterval implements DumpInterval {
        public Video(long id, int startTime, int duration, String contentUri, String data,
                int cutStart, VisualInputSource.Focus focus, String hash, long size,
                String source, String sourceExtra, boolean isSoundEnable) {
            super(id, startTime, duration, contentUri, data, cutStart, focus, hash, size,
                    source, sourceExtra, isSoundEnable);
        }

        @Override
        public View createDumpView(int start, Context context) {
            String id = Uri.parse(this.contentUri).getLastPathSegment();
            // The thumbnail is taken mCutStartMs into the source video, so it matches where the
            // cut begins.
            Bitmap thumbnail = ThumbnailGetUtil.getVideoThumbnail(context, id,
                    this.mCutStartMs);
            String message = "This is Video.\n" + "Cut from " + this.mCutStartMs;
            return new DumpListView(context, thumbnail, start, mDurationMs, message);
        }

        @Override
        public int getDuration() {
            return this.mDurationMs;
        }
    }

    /**
     * Also stands for the extension intervals, which are shown alike.
     */
    static class Background extends BackgroundInterval implements DumpInterval {
        public Background(long id, int startTime, int duration, String hash, long size) {
            super(id, startTime, duration, hash, size);
        }

        @Override
        public View createDumpView(int start, Context context) {
            // No row view: the adapter skips null views but still advances the running time by
            // this interval's duration.
            return null;
        }

        @Override
        public int getDuration() {
            return mDurationMs;
        }

    }

    static class Text extends TextInterval implements DumpInterval {
        public Text(long id, int duration, int startTime, String text,
                TextRendererInfo renderInfo, String hash, long size) {
            // Orientation is fixed to LANDSCAPE here, whatever orientation the factory received.
            super(id, duration, startTime, text, renderInfo, Orientation.LANDSCAPE, hash, size);
        }

        @Override
        public View createDumpView(int start, Context context) {
            return null;
        }

        @Override
        public int getDuration() {
            return mDurationMs;
        }
    }

    static class Bgm extends BgmInterval implements DumpInterval {
        public Bgm(long id, int duration, int startTime, int cutStart, String bgmUri,
                String hash, long size) {
            super(id, duration, startTime, cutStart, bgmUri, hash, size);
        }

        @Override
        public View createDumpView(int start, Context context) {
            // Music intervals produce no row view either.
            return null;
        }

        @Override
        public int getDuration() {
            return mDurationMs;
        }
    }

}
