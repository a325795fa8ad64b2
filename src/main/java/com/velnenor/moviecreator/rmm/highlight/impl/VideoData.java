/*
 * Video record adding a meta fetcher and a duration in milliseconds to the shared source fields.
 */
package com.velnenor.moviecreator.rmm.highlight.impl;

import com.velnenor.moviecreator.rmm.meta.video.VideoMetaFetcher;

public class VideoData extends SourceData{
    /**
     * NonMetadataContentsPicker calls hasSvmf() on this, so videos sent there need it non-null.
     */
    public final VideoMetaFetcher metaFetcher;
    public final int durationMs;

    public VideoData(long takenDate, int durationMs, String uri, String data,
            VideoMetaFetcher metaFetcher) {
        // Leaves source and sourceExtra null.
        this(takenDate, durationMs, uri, data, metaFetcher, null, null);
    }

    public VideoData(long takenDate, int durationMs, String uri, String data,
            VideoMetaFetcher metaFetcher, String source, String sourceExtra) {
        super(takenDate, uri, data, source, sourceExtra);
        this.metaFetcher = metaFetcher;
        this.durationMs = durationMs;
    }
}
