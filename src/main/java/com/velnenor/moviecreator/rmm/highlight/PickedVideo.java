/*
 * Represents a cut of a video chosen for a highlight. The cut is a start and end offset in
 * milliseconds inside a source whose full length is also stored. The constructor rejects bad
 * ranges, so every instance has 0 <= startMs < endMs and a positive source length. Unlike photos,
 * rotation and frame size are read from the file's metadata on each call. Building the timeline
 * interval is handed to VideoIntervalFactory.
 */
package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.VideoIntervalFactory;
import com.velnenor.moviecreator.rmm.project.VisualIntervalBase;
import com.velnenor.moviecreator.rmm.util.MediaMetadataRetrieverUtil;

import java.util.Locale;
import java.util.Objects;

public class PickedVideo extends PickedContent {
    /** original length in milliseconds */
    public final int sourceDurationMs;
    public final int startMs;
    public final int endMs;

    public PickedVideo(long takenDate, int sourceDuration, String uri, String data, int startTime, int endTime) {
        this(PickMethod.AUTO_PICKED, takenDate, sourceDuration, uri, data, startTime, endTime, null, null);
    }

    public PickedVideo(long takenDate, int sourceDuration, String uri, String data, int startTime, int endTime, String source, String sourceExtra) {
        this(PickMethod.AUTO_PICKED, takenDate, sourceDuration, uri, data, startTime, endTime, source, sourceExtra);
    }


    /**
     * Throws IllegalArgumentException unless 0 <= startTime < endTime and sourceDuration > 0.
     * endTime is not compared with sourceDuration here.
     */
    public PickedVideo(PickMethod pickMethod, long takenDate, int sourceDuration, String uri, String data, int startTime, int endTime, String source, String sourceExtra) {
        super(pickMethod, takenDate, uri, data, source, sourceExtra);
        if (startTime < 0 || endTime <= 0 || endTime - startTime <= 0) {
            throw new IllegalArgumentException("invalid time " + startTime + ", " + endTime);
        }
        if (sourceDuration <= 0) {
            throw new IllegalArgumentException("invalid sourceDuration " + sourceDuration);
        }
        this.sourceDurationMs = sourceDuration;
        this.startMs = startTime;
        this.endMs = endTime;
    }

    /**
     * Shifts the stored date by the cut start minus the full length, e.g. takenDate 100,000 with
     * startMs 2,000 and sourceDurationMs 10,000 gives 92,000.
     */
    @Override
    public long takenDate() {
        return takenDate + startMs - sourceDurationMs;
    }

    @Override
    public VisualIntervalBase createVisualIntervalBase(Context context, ContentSlot slot, Orientation displayOrientation) {
        return VideoIntervalFactory.createVideoIntervalForSlot(context, this, slot);
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();
        // Locale.US with %,d groups digits with commas, so a sourceDurationMs of 12345 prints as
        // duration=12,345ms.
        result.append(getClass().getSimpleName()).append("@").append(Objects.hashCode(this))
                .append("{uri=").append(uri)
                .append(", ").append(String.format(Locale.US, "duration=%,dms", sourceDurationMs))
                .append(", ").append(String.format(Locale.US, "start=%,dms", startMs))
                .append(", ").append(String.format(Locale.US, "end=%,dms", endMs))
                .append("}");
        return result.toString();
    }

    /**
     * Reads the rotation tag from the file on every call and returns -1 when the tag is absent.
     * Integer.parseInt throws NumberFormatException if the tag is not a plain integer.
     */
    @Override
    int getRotation(Context context) {
        String videoRotationString = MediaMetadataRetrieverUtil.extractMetadata(context, Uri.parse(uri), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        if (videoRotationString == null) {
            return -1;
        } else {
            return Integer.parseInt(videoRotationString);
        }
    }

    /**
     * Same lookup as getRotation, returning -1 when the width tag is missing.
     */
    @Override
    int getWidth(Context context) {
        String width = MediaMetadataRetrieverUtil.extractMetadata(context, Uri.parse(uri), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
        if (width == null) {
            return -1;
        } else {
            return Integer.parseInt(width);
        }
    }

    @Override
    int getHeight(Context context) {
        String height = MediaMetadataRetrieverUtil.extractMetadata(context, Uri.parse(uri), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
        if (height == null) {
            return -1;
        } else {
            return Integer.parseInt(height);
        }
    }
}
