/*
 * Describes a movie created by hand, with the same project id, count, shape, filter and music
 * fields as AutoCreateEvent but a @SourceType source instead of an event kind. Each field is sent
 * under its @SerializedName key, and every setter returns this, e.g. new
 * ManualCreateEvent().projectId(7).numPhotos(4).numVideos(0).source(SourceType.LOCAL).
 */
package com.velnenor.moviecreator.rmm.idd.events;

import com.google.gson.annotations.SerializedName;

/**
 * The movie is created manually.
 */
public class ManualCreateEvent extends BaseEvent {

    private static final String EVENT_NAME = "MANUAL_CREATE";

    private @SerializedName("project_id") long projectId = -1;
    /**
     * -1 marks a count never set, so a real zero from numPhotos(0) or numVideos(0) remains
     * different.
     */
    private @SerializedName("number_of_photos") int numPhotos = -1;
    private @SerializedName("number_of_videos") int numVideos = -1;
    private @ShapeType @SerializedName("shape") String shape = null;
    private @FilterType @SerializedName("filter") String filter = null;
    private @BgmType @SerializedName("bgm") String bgm = null;
    /**
     * SourceType defines only LOCAL, so lint accepts just that one value here.
     */
    private @SourceType @SerializedName("source") String source = null;


    public ManualCreateEvent() {
        super(EVENT_NAME);
    }

    public ManualCreateEvent projectId(long value) {
        this.projectId = value;
        return this;
    }

    public ManualCreateEvent numPhotos(int photos) {
        this.numPhotos = photos;
        return this;
    }

    public ManualCreateEvent numVideos(int videos) {
        this.numVideos = videos;
        return this;
    }

    public ManualCreateEvent shape(@ShapeType String value) {
        this.shape = value;
        return this;
    }

    public ManualCreateEvent filter(@FilterType String value) {
        this.filter = value;
        return this;
    }

    public ManualCreateEvent bgm(@BgmType String value) {
        this.bgm = value;
        return this;
    }

    public ManualCreateEvent source(@SourceType String value) {
        this.source = value;
        return this;
    }

}
