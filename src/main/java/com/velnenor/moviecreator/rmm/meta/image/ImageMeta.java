/*
 * Holds one image's metadata (Meta's common values plus rotation and row id) and carries it across
 * a Parcel. writeToParcel writes Meta's part, then orientation, then id, and the private Parcel
 * constructor must read them back in that same order. equals compares every field.
 */
package com.velnenor.moviecreator.rmm.meta.image;

import android.os.Parcel;
import android.text.TextUtils;

import com.velnenor.moviecreator.rmm.meta.Meta;

/**
 * Meta data of one image: the common values of {@link Meta}, the rotation angle and the row id.
 */
public class ImageMeta extends Meta {

    /**
     * Rotation of the image in degrees: 0, 90, 180 or 270.
     */
    public final int orientation;

    /**
     * Row id of the image, or -1 when unknown.
     */
    public final long id;

    public ImageMeta(String uri, int width, int height, long dateTaken, int orientation,
            String path) {
        // Row id -1 marks it as unknown.
        this(uri, -1, width, height, dateTaken, orientation, path);
    }

    public ImageMeta(String uri, long id, int width, int height, long dateTaken, int orientation,
            String path) {
        super(uri, width, height, dateTaken, path);
        this.orientation = orientation;
        this.id = id;
    }

    private ImageMeta(Parcel in) {
        super(in);
        // super(in) consumes Meta's fields first; these reads must stay in the order writeToParcel
        // uses.
        orientation = in.readInt();
        id = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(orientation);
        dest.writeLong(id);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ImageMeta)) {
            return false;
        }
        ImageMeta other = (ImageMeta) o;
        return id == other.id && width == other.width && height == other.height
                && dateTaken == other.dateTaken && orientation == other.orientation
                && TextUtils.equals(uri, other.uri) && TextUtils.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        // Only uri is hashed; equal objects always share a uri under TextUtils.equals, so the hash
        // stays consistent with equals, and a null uri hashes to 0.
        return uri == null ? 0 : uri.hashCode();
    }

    public static final Creator<ImageMeta> CREATOR = new Creator<ImageMeta>() {
        @Override
        public ImageMeta createFromParcel(Parcel in) {
            return new ImageMeta(in);
        }

        @Override
        public ImageMeta[] newArray(int size) {
            return new ImageMeta[size];
        }
    };
}
