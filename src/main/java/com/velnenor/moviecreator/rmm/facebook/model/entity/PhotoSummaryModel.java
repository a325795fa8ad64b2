/*
 * Carries the details of one photo and its replies as a value object. The constructor sets every
 * final field once, in argument order, and each getter returns its field unchanged, with no checks
 * or conversions.
 */
package com.velnenor.moviecreator.rmm.facebook.model.entity;

import java.util.List;

/**
 * Facebook Photo Summary.
 */
public class PhotoSummaryModel {

    /**
     * Read back through getId rather than through a getter named after this field.
     */
    private final long photoId;
    private final long createdTime;
    private final String name;
    private final String fromUserName;
    private final int width;
    private final int height;
    private final String source;
    private final String fromUserPictureSource;
    /**
     * Stored separately from replyList; nothing here ties this count to the size of that list.
     */
    private final int commentCount;
    private final String thumbnail;
    /**
     * The list passed in is kept without a copy, so later changes to it, or to the list returned
     * by getReplyList, show through this object; a null argument is stored as null.
     */
    private final List<ReplyMessageModel> replyList;

    /**
     * Construct instance.
     */
    public PhotoSummaryModel(long photoId, long createdTime,
            String name, String fromUserName,
            int width, int height,
            String source, String fromUserPictureSource,
            int commentCount, String thumbnail, List<ReplyMessageModel> replyList) {
        super();

        this.photoId = photoId;
        this.createdTime = createdTime;
        this.name = name;
        this.fromUserName = fromUserName;
        this.width = width;
        this.height = height;
        this.source = source;
        this.fromUserPictureSource = fromUserPictureSource;
        this.commentCount = commentCount;
        this.thumbnail = thumbnail;
        this.replyList = replyList;
    }

    public long getId() {
        return photoId;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public String getName() {
        return name;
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

    public int getCommentCount() {
        return commentCount;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public List<ReplyMessageModel> getReplyList() {
        return replyList;
    }
}
