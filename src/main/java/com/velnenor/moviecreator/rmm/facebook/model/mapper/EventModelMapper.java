/*
 * Converts Graph API event, photo, feed and comment objects, as well as database cursor rows, into
 * the entity models. transferEventHighlightModel first builds one photo model per photo into an
 * id-keyed map, then passes that map to createEventPostModelList, which removes each photo a feed
 * post claims. The photos left over, minus the cover, become the event's other photos. The two
 * mappingToEventSummaryModel overloads build summaries from Event objects or from cursor columns,
 * and mappingToReplyMessageModel converts comments for both photos and posts. All methods are
 * static, and the only state they share is that map.
 */
package com.velnenor.moviecreator.rmm.facebook.model.mapper;

import android.database.Cursor;

import com.velnenor.moviecreator.rmm.facebook.data.data.Comments;
import com.velnenor.moviecreator.rmm.facebook.data.data.Event;
import com.velnenor.moviecreator.rmm.facebook.data.data.EventFeed;
import com.velnenor.moviecreator.rmm.facebook.data.data.PhotoData;
import com.velnenor.moviecreator.rmm.facebook.model.entity.EventCoverModel;
import com.velnenor.moviecreator.rmm.facebook.model.entity.EventModel;
import com.velnenor.moviecreator.rmm.facebook.model.entity.EventPhotoModel;
import com.velnenor.moviecreator.rmm.facebook.model.entity.EventPostModel;
import com.velnenor.moviecreator.rmm.facebook.model.entity.EventSummaryModel;
import com.velnenor.moviecreator.rmm.facebook.model.entity.PhotoSummaryModel;
import com.velnenor.moviecreator.rmm.facebook.model.entity.ReplyMessageModel;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.utility.database.OptCursor;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Converter class for Facebook event models.
 */
public class EventModelMapper {

    /**
     * Attachment type values are compared with equals. The photo type marks both a single-photo
     * attachment and the photo subattachments inside an album, while the album type marks a
     * multi-photo attachment.
     */
    private static final String POST_TYPE_PHOTO = "photo";
    private static final String POST_TYPE_ALBUM = "album";

    /**
     * Return list of ReplyMessageModel class object.
     *
     * @param commentsDataList Comments data (Graph API)
     * @return list of ReplyMessageModel class object.
     */
    public static List<ReplyMessageModel> mappingToReplyMessageModel(List<Comments.CommentsData> commentsDataList) {
        // A comment is kept only when it, its sender and the sender's picture data are all
        // present, so the result can be shorter than the input; kept comments stay in input order.
        List<ReplyMessageModel> replyMessageModelList = new ArrayList<>();
        for (Comments.CommentsData commentsData : commentsDataList) {
            if (commentsData != null
                    && commentsData.from != null
                    && commentsData.from.picture != null
                    && commentsData.from.picture.data != null) {
                ReplyMessageModel replyMessageModel = new ReplyMessageModel(commentsData.from.name,
                        commentsData.from.picture.data.url, commentsData.message);
                replyMessageModelList.add(replyMessageModel);
            }
        }
        return replyMessageModelList;
    }
    /**
     * Map to Event highlight model
     *
     * @param eventResult Event Object
     * @param photos Event photos
     * @param feedModelSet Event feed
     * @return event highlight model, or null if there is no event or no photo
     */
    public static EventModel transferEventHighlightModel(Set<Event> eventResult, Set<PhotoData> photos,
            Set<EventFeed> feedModelSet) {
        // Stays null, and is returned as null, when eventResult is null or empty or when no photo
        // was mapped.
        EventModel eventModel = null;
        List<EventPhotoModel> otherPhotoList = null;
        EventCoverModel cover = null;
        // Insertion order follows the iteration of the photos set, and otherPhotoList later keeps
        // that order. A repeated photo id replaces the earlier model but keeps its original
        // position.
        Map<String, EventPhotoModel> photoModelMap = new LinkedHashMap<>();
        if (eventResult != null && !eventResult.isEmpty()) {
            for (PhotoData photoData: photos) {
                String source = null;
                int photoWidth = 0;
                int photoHeight = 0;
                // Keeps an entry only if neither side is smaller than the current best, and ties
                // let later entries win. For example, 720x480, then 1280x720, then 640x960 ends at
                // 1280x720, because the last one is narrower. An empty list leaves the source null
                // and the size 0x0.
                for (PhotoData.ImageEntry imgData : photoData.images) {
                    if (photoWidth <= imgData.width && photoHeight <= imgData.height) {
                        //Take large size image
                        photoWidth = imgData.width;
                        photoHeight = imgData.height;
                        source = imgData.source;
                    }
                }
                final String id = photoData.id;
                final String postMessage = photoData.name;
                // A missing creation time becomes -1 here, while mappingToPhotoSummaryModel uses 0
                // instead.
                final long createdTime = photoData.created_time != null ?
                        photoData.created_time.getTime() : -1;
                final int likeCount = photoData.likes != null ?
                        photoData.likes.summary.total_count : 0;
                String userName = null;
                String userPictureSource = null;
                if (photoData.from != null) {
                    userName = photoData.from.name;
                    if (photoData.from.picture != null && photoData.from.picture.data != null) {
                        userPictureSource = photoData.from.picture.data.url;
                    }
                }
                // Copies every raw comment; mappingToReplyMessageModel then drops the comments
                // that lack sender picture data.
                List<Comments.CommentsData> replyList = new ArrayList<>();
                if (photoData.comments != null && photoData.comments.data != null) {
                    for (Comments.CommentsData dataList : photoData.comments.data) {
                        replyList.add(dataList);
                    }
                }
                // The photo id must be numeric, because Long.parseLong throws
                // NumberFormatException otherwise, which aborts the whole mapping. The map itself
                // is keyed by the id string, so feed attachment target ids can find photos without
                // parsing.
                EventPhotoModel eventPhotoModel = new EventPhotoModel
                        (Long.parseLong(id), createdTime, userName, photoWidth, photoHeight, source,
                                userPictureSource, likeCount, postMessage, mappingToReplyMessageModel(replyList));
                photoModelMap.put(id, eventPhotoModel);
            }
            if (!photoModelMap.isEmpty()) {
                Event event = null;
                // Sets have no index, so the first non-null event in iteration order is used. With
                // several events, which one is picked depends on the set implementation.
                for (Event reEvent : eventResult) {
                    if (reEvent != null) {
                        event = reEvent;
                        break;
                    }
                }
                if (event == null) {
                    return null;
                }
                final long eventId = Long.parseLong(event.id);
                final String title = event.name;
                long startTime = event.start_time != null ? event.start_time.getTime() : -1;
                long endTime = event.end_time != null ? event.end_time.getTime() : -1;
                // A missing place becomes an empty string here, whereas getPlace on the summary
                // path returns null.
                final String placeName = event.place != null ? event.place.name : "";
                if (event.cover == null) {
                    cover = null;
                } else {
                    cover = new EventCoverModel(Long.parseLong(event.cover.id),
                            event.cover.source);
                }
                // Must run before otherPhotoList is copied. It removes from photoModelMap each
                // photo attached to a post, so the copy below holds only photos that no post
                // shows.
                List<EventPostModel> eventPostModelList = createEventPostModelList(feedModelSet,
                        photoModelMap);

                otherPhotoList = new ArrayList<>(photoModelMap.values());
                EventPhotoModel coverIllust = null;
                // The cover is matched by numeric id among the remaining photos. If a post already
                // claimed the cover photo, or the cover is not among the photos, nothing is
                // removed.
                if (cover != null) {
                    for (EventPhotoModel eventPhotoModel: otherPhotoList) {
                        if (eventPhotoModel.getId() ==  cover.getId()) {
                            coverIllust = eventPhotoModel;
                            break;
                        }
                    }
                }
                if (coverIllust != null) {
                    otherPhotoList.remove(coverIllust);
                }
                //Prepare data structure objects and assign them into model
                eventModel = new EventModel
                        (eventId, title, startTime, endTime, placeName, eventPostModelList, cover, otherPhotoList);
            }
        }
        return eventModel;
    }

    /**
     * Get cover source from Event
     *
     * @param item Event item
     * @return cover source, or the first photo source if there is no cover
     */
    public static String getCoverSource(Event item) {
        String coverSource = null;
        // An explicit cover wins. Otherwise the first entry of the first photo is used, and the
        // result is null when there is neither a cover nor any photo.
        if (item.cover != null) {
            coverSource = item.cover.source;
        } else if (item.photos != null && !item.photos.data.isEmpty()) {
            List<Event.Image> imageList = item.photos.data;
            coverSource = imageList.get(0).images.get(0).source;
        }
        return coverSource;
    }

    /**
     * Map to Event summary model
     *
     * @param eventList List view of event
     * @return List view of event summary model
     */
    public static List<EventSummaryModel> mappingToEventSummaryModel(Set<Event> eventList) {
        List<EventSummaryModel> eventSummaryModelList = new ArrayList<>();
        // End time comes from getEventDate, which gives -1 when it is missing. The item count is
        // the number of photos in the event's photo data, or 0 when there are no photos. The
        // update time is 0 when it is missing, and the place is null when it is missing.
        for (Event event : eventList) {
            long eventDate = getEventDate(event);
            String place = getPlace(event);
            int itemCount = event.photos == null ? 0 : event.photos.data.size();
            long updateTime = event.updated_time == null ?
                    0 : event.updated_time.getTime();
            EventSummaryModel eventSummaryModel = new EventSummaryModel(
                    Long.parseLong(event.id), event.name, itemCount, event.start_time.getTime()
                    , eventDate, place, getCoverSource(event), updateTime);
            eventSummaryModelList.add(eventSummaryModel);
        }
        return eventSummaryModelList;
    }

    /**
     * Map to Event Photo model
     *
     * @param photoList List view of event photos
     * @return List view of event photo summary model
     */
    public static List<PhotoSummaryModel> mappingToPhotoSummaryModel(Set<PhotoData> photoList) {
        List<PhotoSummaryModel> photoSummaryModels = new ArrayList<>();
        for (PhotoData photoData: photoList) {
            String source = null;
            int photoWidth = 0;
            int photoHeight = 0;
            // Same largest-entry rule as in transferEventHighlightModel: an entry replaces the
            // current pick only if both its width and height are at least as large.
            for (PhotoData.ImageEntry imgData : photoData.images) {
                if (photoWidth <= imgData.width && photoHeight <= imgData.height) {
                    //Take large size image
                    photoWidth = imgData.width;
                    photoHeight = imgData.height;
                    source = imgData.source;
                }
            }
            String userName = null;
            String userPictureSource = null;
            if (photoData.from != null) {
                userName = photoData.from.name;
                if (photoData.from.picture != null && photoData.from.picture.data != null) {
                    userPictureSource = photoData.from.picture.data.url;
                }
            }
            int commentCount = 0;
            List<Comments.CommentsData> replyList = new ArrayList<>();
            // The comment count and the replies are read only when a comments summary exists. With
            // a summary but no data, the count is kept and the reply list stays empty.
            if (photoData.comments != null && photoData.comments.summary != null) {
                commentCount = photoData.comments.summary.total_count;
                if (photoData.comments.data != null) {
                    for (Comments.CommentsData dataList : photoData.comments.data) {
                        replyList.add(dataList);
                    }
                }
            }
            // Besides the largest entry's source, the source of the last image entry in the list
            // is passed as a separate argument.
            PhotoSummaryModel photoSummaryModel = new PhotoSummaryModel
                    (Long.parseLong(photoData.id),
                    photoData.created_time != null ? photoData.created_time.getTime() : 0,
                    photoData.name,
                    userName,
                    photoWidth, photoHeight,
                    source,
                    userPictureSource,
                    commentCount, photoData.images.get(photoData.images.size() - 1).source,
                    mappingToReplyMessageModel(replyList)
                    );
            photoSummaryModels.add(photoSummaryModel);
        }
        return photoSummaryModels;
    }

    /**
     * Get event date
     *
     * @param item Event item
     * @return end time of an event
     */
    private static long getEventDate(Event item) {
        // -1 marks a missing end time.
        return item.end_time == null ? -1 : item.end_time.getTime();
    }

    /**
     * Get event place
     *
     * @param item Event item
     * @return place of an event
     */
    private static String getPlace(Event item) {
        return item.place != null ? item.place.name : null;
    }

    /**
     * Map to event summary model
     *
     * @param cursor Event cursor
     * @return List view of event summary model
     */
    public static List<EventSummaryModel> mappingToEventSummaryModel(Cursor cursor) {
        List<EventSummaryModel> eventSummaryList = new ArrayList<>();
        OptCursor optCursor = new OptCursor(cursor);
        // Each row from the cursor's current position onward becomes one summary, in row order,
        // with columns read by name rather than by index.
        while (optCursor.moveToNext()) {
            final long event_Id = optCursor.getLong("_id");
            final int event_ContentCount = optCursor.getInt("content_count");
            final String event_Title = optCursor.getString("title");
            final String event_Location = optCursor.getString("location");
            final long event_StartTime = optCursor.getLong("start_time");
            final long event_EndTime = optCursor.getLong("end_time");
            final String event_CoverSource = optCursor.getString("cover_url");
            final long event_UpdateTime = optCursor.getLong("update_time");

            EventSummaryModel eventSummaryModel = new EventSummaryModel(event_Id,
                    event_Title, event_ContentCount, event_StartTime, event_EndTime,
                    event_Location, event_CoverSource, event_UpdateTime);
            eventSummaryList.add(eventSummaryModel);
        }
        return eventSummaryList;
    }

    /**
     * Create event post model list.
     *
     * @param feedList graph api feed result
     * @param photoList post related photo.
     * @return list of event post models
     */
    private static List<EventPostModel> createEventPostModelList(Set<EventFeed> feedList,
            Map<String, EventPhotoModel> photoList) {
        // Only feeds with attachments that resolve to known photos produce posts; a feed with no
        // attachments adds nothing.
        List<EventPostModel> eventPostList = new ArrayList<>();

        for (EventFeed feed: feedList) {
            // A feed without likes counts as 0 likes.
            int postLikeCount = feed.likes == null ? 0 : feed.likes.summary.total_count;

            if (feed.attachments != null) {
                List<EventPhotoModel> feedPhotoModelList = new ArrayList<>();
                for (EventFeed.AttachmentsData data : feed.attachments.data) {
                    if (data != null && data.target != null) {
                        // Single-photo case: the target id is looked up in the photo map built by
                        // transferEventHighlightModel.
                        if (data.type.equals(POST_TYPE_PHOTO)) // Case 1: Single Photo Post
                        {
                            final String targetId = data.target.id;
                            List<Comments.CommentsData> replyList
                                    = getCommentsDataFromFeed(feed);
                            EventPhotoModel eventPhotoModel = photoList.get(targetId);
                            if (eventPhotoModel != null) {
                                feedPhotoModelList.add(eventPhotoModel);
                                // Removing the photo here means a photo referenced by two posts
                                // goes only to the first post processed, and it also keeps the
                                // photo out of the event's other photos.
                                photoList.remove(targetId);
                            } else {
                                Dog.w("  FB", DogFood.msg("photoModel is null. targetId="
                                        + targetId));
                            }
                            // A post is created only when this photo is the first one collected
                            // for the feed. Once the list holds a photo, a later photo attachment
                            // in the same feed is only appended to it and no new post is added.
                            if (eventPhotoModel != null && feedPhotoModelList.size() == 1) {
                                eventPostList.add(new EventPostModel(feed.id,
                                        postLikeCount, feed.message,
                                        mappingToReplyMessageModel(replyList),
                                        feedPhotoModelList));
                            }
                        } else if (data.subattachments != null && data.type.equals(POST_TYPE_ALBUM)) {
                            // Case 2: Multiple Photo Post
                            List<String> albumTargetIdList = new ArrayList<>();
                            // Only photo-typed subattachments are collected; other types inside an
                            // album are ignored.
                            for (EventFeed.AttachmentsDetails albumDetail : data.subattachments.data) {
                                if (albumDetail.type.equals(POST_TYPE_PHOTO)) {
                                    albumTargetIdList.add(albumDetail.target.id);
                                }
                            }
                            if (!albumTargetIdList.isEmpty()) {
                                List<Comments.CommentsData> replyList
                                        = getCommentsDataFromFeed(feed);
                                for (String targetId : albumTargetIdList) {
                                    EventPhotoModel eventPhotoModel = photoList.get(targetId);
                                    if (eventPhotoModel != null) {
                                        feedPhotoModelList.add(eventPhotoModel);
                                        photoList.remove(targetId);
                                    } else {
                                        Dog.w("  FB", DogFood.msg("photoModel is null. targetId="
                                                + targetId));
                                    }
                                }
                                // One post is added per album, holding every target found. If none
                                // of the targets remained in the map, for example because an
                                // earlier post claimed them, no post is added.
                                if (!feedPhotoModelList.isEmpty()) {
                                    eventPostList.add(new EventPostModel(feed.id,
                                            postLikeCount, feed.message,
                                            mappingToReplyMessageModel(replyList),
                                            feedPhotoModelList));
                                }
                            }
                        } else {
                            Dog.v("  FB", DogFood.msg("%s is not target.", data.type));
                        }
                    } else if (data != null) {
                        Dog.w("  FB", DogFood.msg("data.target is null."));
                    } else {
                        Dog.w("  FB", DogFood.msg("data is null."));
                    }
                }
            }
        }
        return eventPostList;
    }

    /**
     * Return comments data from feed.
     *
     * @param feed graph api feed result
     * @return comments data list.
     */
    private static List<Comments.CommentsData> getCommentsDataFromFeed(EventFeed feed) {
        // Only comments with a non-empty message are kept; a feed without comments yields an empty
        // list.
        List<Comments.CommentsData> replyList = new ArrayList<>();
        if (feed.comments != null) {
            for (Comments.CommentsData comment : feed.comments.data) {
                if (!comment.message.isEmpty()) {
                    replyList.add(comment);
                }
            }
        }
        return replyList;
    }


}
