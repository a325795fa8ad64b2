package com.velnenor.moviecreator.rmm.highlight.impl;

public class PhotoData extends SourceData{
    /**
     * Stays UNKNOWN until the setter runs. NonMetadataContentsPicker keeps only NO_META photos, so
     * a photo whose status was never set is not picked there.
     */
    private MetaStatus metaStatus = MetaStatus.UNKNOWN;

    public final int width;
    public final int height;
    public final int orientation;

    public enum MetaStatus {
        HAS_META,
        NO_META,
        UNKNOWN;
    }

    public PhotoData(long takenDate, String uri, String data, int width, int height, int orientation,
            String source, String sourceExtra) {
        super(takenDate, uri, data, source, sourceExtra);
        this.width = width;
        this.height = height;
        this.orientation = orientation;
    }

    /**
     * Leaves source and sourceExtra null.
     */
    public PhotoData(long takenDate, String uri, String data, int width, int height, int orientation) {
        this(takenDate, uri, data, width, height, orientation, null, null);
    }

    public MetaStatus metaStatus() {
        return metaStatus;
    }

    public void metaStatus(MetaStatus status) {
        metaStatus = status;
    }


}
