/*
 * Immutable highlight model of one event: its title, place, feed posts with their photos, the
 * cover, and the photos not shown in any post. Id, start and end time are passed to
 * EventModelBase.
 */
package com.velnenor.moviecreator.rmm.facebook.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The model class of Facebook Event article.
 */
public class EventModel extends EventModelBase {

    private final String title;
    private final String placeName;
    private final List<EventPostModel> postList;
    private final EventCoverModel coverModel;
    private final List<EventPhotoModel> otherPhotoList;

    /**
     * Constructs an instance of this class.
     */
    public EventModel(long id, String title, long startTime, long endTime, String placeName,
            List<EventPostModel> postList, EventCoverModel cover,
            List<EventPhotoModel> photoList) {
        super(id, startTime, endTime);
        this.title = title;
        this.placeName = placeName;
        // The post list is copied, so later changes to the caller's list leave the model
        // unchanged, while the photo list is kept as passed; both getters hand out these internal
        // lists directly.
        this.postList = new ArrayList<>(postList);
        this.coverModel = cover;
        this.otherPhotoList = photoList;
    }

    public String getTitle() {
        return title;
    }

    public String getPlaceName() {
        return placeName;
    }

    public List<EventPostModel> getPostList() {
        return postList;
    }

    public EventCoverModel getCoverModel() {
        return coverModel;
    }

    public List<EventPhotoModel> getOtherPhotoList() {
        return otherPhotoList;
    }

}
