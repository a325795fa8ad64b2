/*
 * Immutable pair of a numeric cover id and a source string; the mapper compares this id with photo
 * ids to find the event's cover photo.
 */
package com.velnenor.moviecreator.rmm.facebook.model.entity;

/**
 * The model class of Facebook Event cover.
 */
public class EventCoverModel {
    private final long coverId;
    private final String source;

    public EventCoverModel(long coverId, String source) {
        this.coverId = coverId;
        this.source = source;
    }

    public long getId() {
        return coverId;
    }

    public String getSource() {
        return source;
    }
}
