/*
 * Immutable model of one event photo: its id, creation time, size and source of the chosen image
 * entry, its poster's name and picture, its like count, its caption, and its converted replies.
 * EventModelMapper fills it from Graph API photo data, and EventPostModel sums its like counts.
 */
package com.velnenor.moviecreator.rmm.facebook.model.entity;

import java.util.List;

/**
 * The model class of Facebook Event Photo article.
 */
public class EventPhotoModel {
    private final long photoId;
    private final long createdTime;
    private final int width;
    private final int height;
    private final String source;
    private final String fromUserName;
    private final String fromUserPictureSource;
    private final int likeCount;
    private final String postMessage;
    private final List<ReplyMessageModel> replyList;

    /**
     * Argument order differs from the field order: fromUserName comes third, right after
     * createdTime, and userPictureSource follows source. Callers must keep this order, because
     * several of the adjacent parameters share a type and a swap would still compile.
     */
    public EventPhotoModel(long photoId, long createdTime, String fromUserName, int width,
            int height, String source, String userPictureSource, int likeCount, String postMessage,
            List<ReplyMessageModel> replyMessageModelList) {
        this.photoId = photoId;
        this.createdTime = createdTime;
        this.fromUserName = fromUserName;
        this.width = width;
        this.height = height;
        this.source = source;
        this.fromUserPictureSource = userPictureSource;
        this.likeCount = likeCount;
        this.postMessage = postMessage;
        // The reply list is stored by reference, so the getter returns the same list that the
        // caller passed in.
        this.replyList = replyMessageModelList;
    }

    public long getId() {
        return photoId;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public String getFromUserName() {
        return fromUserName;
    }

    public String getFromUserPictureSource() {
        return fromUserPictureSource;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getSource() {
        return source;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public String getPostMessage() {
        return postMessage;
    }

    public List<ReplyMessageModel> getReplyList() {
        return replyList;
    }
}
