/*
 * Describes an automatically created movie: its project id, photo and video counts, and the chosen
 * shape, filter, music and event kind, each written under the snake_case key given in its
 * @SerializedName. Setters return this, so calls chain in any order; the constructor passes the
 * fixed event name to the superclass.
 */
package com.velnenor.moviecreator.rmm.idd.events;

import com.google.gson.annotations.SerializedName;

/**
 * The movie content is auto-created.
 */
public class AutoCreateEvent extends BaseEvent {

    private static final String EVENT_NAME = "AUTO_CREATE";

    private @SerializedName("project_id") long projectId = -1;
    /**
     * Counts start at -1 rather than 0, so an unset count stays different from a real count of
     * zero.
     */
    private @SerializedName("number_of_photos") int numPhotos = -1;
    private @SerializedName("number_of_videos") int numVideos = -1;
    private @ShapeType @SerializedName("shape") String shape = null;
    private @FilterType @SerializedName("filter") String filter = null;
    private @BgmType @SerializedName("bgm") String bgm = null;
    private @EventType @SerializedName("event") String event = null;


    public AutoCreateEvent() {
        super(EVENT_NAME);
    }

    public AutoCreateEvent projectId(long value) {
        this.projectId = value;
        return this;
    }

    public AutoCreateEvent numPhotos(int photos) {
        this.numPhotos = photos;
        return this;
    }

    public AutoCreateEvent numVideos(int videos) {
        this.numVideos = videos;
        return this;
    }

    public AutoCreateEvent shape(@ShapeType String value) {
        this.shape = value;
        return this;
    }

    public AutoCreateEvent filter(@FilterType String value) {
        this.filter = value;
        return this;
    }

    public AutoCreateEvent bgm(@BgmType String value) {
        this.bgm = value;
        return this;
    }

    public AutoCreateEvent event(@EventType String value) {
        this.event = value;
        return this;
    }
}
