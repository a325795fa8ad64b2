/*
 * Immutable model of one feed post: its id, like count, message, replies and attached photos. The
 * constructor also sums the like counts of those photos once, so getPhotoTotalLikeCount can return
 * the total without walking the list again.
 */
package com.velnenor.moviecreator.rmm.facebook.model.entity;

import java.util.List;

/**
 * The model class of Facebook Event Post article.
 */
public class EventPostModel {

    private final String postId;
    private final int postLikeCount;
    private final String postMessage;
    private final List<ReplyMessageModel> replyList;
    private final int photoTotalLikeCount;
    private final List<EventPhotoModel> photoModelList;

    public EventPostModel(String postId, int postLikeCount, String postMessage,
            List<ReplyMessageModel> replyMessageModelList, List<EventPhotoModel> photoModelList) {
        this.postId = postId;
        this.postLikeCount = postLikeCount;
        this.postMessage = postMessage;
        this.replyList = replyMessageModelList;
        this.photoModelList = photoModelList;
        // Computed only at construction, so if the photo list is changed afterwards, the stored
        // total is not updated. The call needs photoModelList to be assigned first, or at least
        // passed in, and the list must not be null.
        this.photoTotalLikeCount = calPhotoTotalLikeCount(photoModelList);
    }

    public String getPostId() {
        return postId;
    }

    public int getPostLikeCount() {
        return postLikeCount;
    }

    public String getPostMessage() {
        return postMessage;
    }

    public List<ReplyMessageModel> getReplyList() {
        return replyList;
    }

    public List<EventPhotoModel> getPhotoModelList() {
        return photoModelList;
    }

    private int calPhotoTotalLikeCount(List<EventPhotoModel> photoModelList) {
        int totalLikeCount = 0;
        // Null entries are skipped rather than counted; for example, photos with like counts 3,
        // null and 5 give a total of 8.
        for (EventPhotoModel model : photoModelList) {
            if (model != null) {
                totalLikeCount += model.getLikeCount();
            }
        }
        return totalLikeCount;
    }

    public int getPhotoTotalLikeCount() {
        return photoTotalLikeCount;
    }
}
