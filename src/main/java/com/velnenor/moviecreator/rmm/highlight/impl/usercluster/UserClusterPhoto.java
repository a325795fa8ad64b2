/*
 * Photo metadata type for the user-cluster flow; it adds no fields to PhotoData, and the short
 * constructor sets source and sourceExtra to null.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.usercluster;

import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;

class UserClusterPhoto extends PhotoData {

    public UserClusterPhoto(long takenDate, String uri, String data, int width, int height, int orientation) {
        this(takenDate, uri, data, width, height, orientation, null, null);
    }

    public UserClusterPhoto(long takenDate, String uri, String data, int width, int height, int orientation, String source, String sourceExtra) {
        super(takenDate, uri, data, width, height, orientation, source, sourceExtra);
    }
}
