/*
 * Immutable base record of taken date, uri, data, source and sourceExtra, shared by PhotoData and
 * VideoData through super calls.
 */
package com.velnenor.moviecreator.rmm.highlight.impl;

import java.util.Objects;

public class SourceData {
    public final long takenDate;
    public final String uri;
    public final String data;
    public final String source;
    public final String sourceExtra;

    public SourceData(long takenDate, String uri, String data, String source, String sourceExtra) {
        this.takenDate = takenDate;
        this.uri = uri;
        this.data = data;
        this.source = source;
        this.sourceExtra = sourceExtra;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.getClass().getSimpleName()).append('@')
                .append(Objects.hashCode(this)).append('{');
        sb.append("uri=")
            .append(this.uri);
        sb.append('}');
        return sb.toString();
    }
}
