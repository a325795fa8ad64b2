package com.velnenor.moviecreator.rmm.meta.video;

import android.os.Parcel;
import android.text.TextUtils;

import com.velnenor.moviecreator.rmm.meta.Meta;

/**
 * Meta data of one video: the common values of {@link Meta}, the duration, the row id and the
 * fetcher of its SVMF data.
 */
public class VideoMeta extends Meta {

    public final int durationMs;

    /**
     * Row id of the video, or -1 when unknown.
     */
    public final long id;

    /**
     * Reads the SVMF data of the video file; null when the video has no local file.
     */
    public final VideoMetaFetcher metaFetcher;

    public VideoMeta(String path, long dateTaken, int durationMs, String uri, int width,
            int height, VideoMetaFetcher metaFetcher) {
        this(-1, path, dateTaken, durationMs, uri, width, height, metaFetcher);
    }

    public VideoMeta(long id, String path, long dateTaken, int durationMs, String uri, int width,
            int height, VideoMetaFetcher metaFetcher) {
        super(uri, width, height, dateTaken, path);
        this.id = id;
        this.durationMs = durationMs;
        this.metaFetcher = metaFetcher;
    }

    private VideoMeta(Parcel in) {
        super(in);
        durationMs = in.readInt();
        id = in.readLong();
        metaFetcher = in.readParcelable(VideoMetaFetcher.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(durationMs);
        dest.writeLong(id);
        dest.writeParcelable(metaFetcher, flags);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof VideoMeta)) {
            return false;
        }
        VideoMeta other = (VideoMeta) o;
        return id == other.id && width == other.width && height == other.height
                && dateTaken == other.dateTaken && durationMs == other.durationMs
                && TextUtils.equals(uri, other.uri) && TextUtils.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        return uri == null ? 0 : uri.hashCode();
    }

    public static final Creator<VideoMeta> CREATOR = new Creator<VideoMeta>() {
        @Override
        public VideoMeta createFromParcel(Parcel in) {
            return new VideoMeta(in);
        }

        @Override
        public VideoMeta[] newArray(int size) {
            return new VideoMeta[size];
        }
    };
}
