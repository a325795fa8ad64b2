/*
 * Converts fetched photo and comment holders into summary and reply models. The full mapping picks
 * the largest image as source, keeps the last image as thumbnail, and maps comments into replies.
 * The light mapping keeps only ids. Output order follows the input set's iteration order.
 */
package com.velnenor.moviecreator.rmm.facebook.model;

import com.velnenor.moviecreator.rmm.facebook.data.data.Comments;
import com.velnenor.moviecreator.rmm.facebook.data.data.PhotoData;
import com.velnenor.moviecreator.rmm.facebook.model.entity.PhotoSummaryModel;
import com.velnenor.moviecreator.rmm.facebook.model.entity.ReplyMessageModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class PhotoModelMapper {

    /**
     * Skips any comment whose author, picture or picture data is missing, so the result can be
     * shorter than the input. A null URL or message is still kept.
     */
    public static List<ReplyMessageModel> mappingToReplyMessageModel(List<Comments.CommentsData> set) {
        List<ReplyMessageModel> list = new ArrayList<ReplyMessageModel>();
        for (Comments.CommentsData data : set) {
            if (data == null) {
                continue;
            }
            if (data.from == null) {
                continue;
            }
            if (data.from.picture == null) {
                continue;
            }
            if (data.from.picture.data == null) {
                continue;
            }
            list.add(new ReplyMessageModel(data.from.name, data.from.picture.data.url, data.message));
        }
        return list;
    }

    public static List<PhotoSummaryModel> mappingToPhotoSummaryModel(Set<PhotoData> set) {
        List<PhotoSummaryModel> list = new ArrayList<PhotoSummaryModel>();
        for (PhotoData data : set) {
            String sourceUrl = null;
            String thumbnailUrl = null;
            String oName = null;
            String oPictureUrl = null;
            int replyNum = 0;
            int minWidth = 0;
            int minHeight = 0;
            // A missing creation time becomes 0.
            long longCreatedTime = data.created_time != null ? data.created_time.getTime() : 0;
            // Keeps each entry at least as wide and as tall as the best so far, with ties going to
            // the later one. Example: 720x480, 960x640, 800x1200 keeps 960x640, since 800 is
            // narrower. minWidth and minHeight end as the chosen size.
            for (PhotoData.ImageEntry entry : data.images) {
                if (minWidth <= entry.width && minHeight <= entry.height) {
                    sourceUrl = entry.source;
                    minWidth = entry.width;
                    minHeight = entry.height;
                }
            }
            if (data.from != null) {
                oName = data.from.name;
                if (data.from.picture != null && data.from.picture.data != null) {
                    oPictureUrl = data.from.picture.data.url;
                }
            }
            List<Comments.CommentsData> commentList = new ArrayList<Comments.CommentsData>();
            // replyNum comes from the summary, not the entries, and entries are copied only when a
            // summary exists. With the fetcher's comment limit, replyNum can exceed the reply list
            // length.
            if (data.comments != null && data.comments.summary != null) {
                replyNum = data.comments.summary.total_count;
                if (data.comments.data != null) {
                    for (Comments.CommentsData comment : data.comments.data) {
                        commentList.add(comment);
                    }
                }
            }

            thumbnailUrl = data.images.get(data.images.size() - 1).source;

            // Long.parseLong throws on a non-numeric id, which ends the whole mapping.
            PhotoSummaryModel model = (new PhotoSummaryModel(Long.parseLong(data.id), longCreatedTime, data.name, oName, minWidth, minHeight, sourceUrl, oPictureUrl,
                    replyNum, thumbnailUrl, mappingToReplyMessageModel(commentList)));
            list.add(model);
        }
        return list;
    }

    /**
     * Used for the ids-only fetch. Fields of PhotoData other than id are never read.
     */
    public static List<PhotoSummaryModel> mappingToPhotoSummaryModelLight(Set<PhotoData> set) {
        List<PhotoSummaryModel> list = new ArrayList<PhotoSummaryModel>();
        for (PhotoData data : set) {
            // Only the id is filled. Every other field stays zero or null, and the reply list is
            // empty (the sync reads its size).
            list.add(new PhotoSummaryModel(Long.parseLong(data.id), 0, null, null, 0, 0, null, null, 0, null, new ArrayList<ReplyMessageModel>()));
        }
        return list;
    }

}
