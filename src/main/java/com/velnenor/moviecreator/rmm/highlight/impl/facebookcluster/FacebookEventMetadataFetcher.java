/*
 * Turns one Facebook event model into photo records for the highlight pipeline. Only getMeta does
 * any work: it adds the event's cover, if there is one, to the caller's photo set, then every
 * photo attached to the event's posts except the one that shares the cover's id. The time-range
 * and directory overloads throw, so callers must use getMeta. FacebookPhotoPicker later matches
 * these records back to post photos through their id field.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.facebookcluster;

import android.content.Context;

import com.velnenor.moviecreator.rmm.facebook.model.entity.EventCoverModel;
import com.velnenor.moviecreator.rmm.facebook.model.entity.EventModel;
import com.velnenor.moviecreator.rmm.facebook.model.entity.EventPhotoModel;
import com.velnenor.moviecreator.rmm.facebook.model.entity.EventPostModel;
import com.velnenor.moviecreator.rmm.highlight.IMetaDataFetcher;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;

import java.util.List;
import java.util.Set;

class FacebookEventMetadataFetcher implements IMetaDataFetcher<FacebookPhotoData, VideoData>{
    /**
     * Event that getMeta reads; when it is null, getMeta reports failure.
     */
    private EventModel mEvent;

    public FacebookEventMetadataFetcher(EventModel model) {
        mEvent = model;
    }

    /**
     * This method and the next three overloads always throw UnsupportedOperationException; getMeta
     * is the only entry point that returns data.
     */
    @Override
    public int getPhotoMeta(Context context, long startTime, long endTime, Set<FacebookPhotoData> dist, String sortOrder)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getVideoMeta(Context context, long startTime, long endTime, Set<VideoData> dist, String sortOrder)
    {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getPhotoMeta(Context context, long durationStart, long durationEnd, String targetDir,
    Set<FacebookPhotoData> facebookPhotoDataSet, String sortOrder) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getVideoMeta(Context context, long durationStart, long durationEnd, String targetDir,
    Set<VideoData> videoDataSet, String sortOrder) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int getMeta(Context context, List<String> pathList, Set<FacebookPhotoData> facebookPhotoDataSet, Set<VideoData> videoDataSet){
        // Returns -1 without touching either set when there is no event, and 0 otherwise.
        if (mEvent == null) {
            return -1;
        }

        // Stays -1 when the event has no cover, so the filter below then drops only a photo whose
        // id is -1.
        long coverArtId = -1;
        EventCoverModel coverModel = mEvent.getCoverModel();

        if (coverModel != null) {
            coverArtId = coverModel.getId();
            // The cover record gets fixed 1920x1080 dimensions, a taken date and like count of 0,
            // and isCoverPhoto set to true.
            FacebookPhotoData coverArtData = new FacebookPhotoData(
                    coverArtId,0,coverModel.getSource(),null,1920,1080,0,null,null,true,
                    "facebook_photo", String.valueOf(coverArtId));

            facebookPhotoDataSet.add(coverArtData);
        }

        List<EventPostModel> postList = mEvent.getPostList();


        for (EventPostModel postModel : postList) {
            for (EventPhotoModel photoModel : postModel.getPhotoModelList())
            {
                // Null entries are skipped, and so is the cover photo, so it is not added a second
                // time under the same id.
                if (photoModel != null && coverArtId != photoModel.getId()) {
                    FacebookPhotoData fbPhotoData = createPhotoData(photoModel);
                    facebookPhotoDataSet.add(fbPhotoData);
                }

            }
        }
        return 0;
    }

    /**
     * Copies the size, like count, post message and replies from the post photo, and sets
     * isCoverPhoto to false.
     */
    private FacebookPhotoData createPhotoData(EventPhotoModel photoModel){
        return new FacebookPhotoData(photoModel.getId(),
                photoModel.getCreatedTime(),
                photoModel.getSource(),
                null,
                photoModel.getWidth(),
                photoModel.getHeight(),
                photoModel.getLikeCount(),
                photoModel.getPostMessage(),
                photoModel.getReplyList(),
                false,
                "facebook_photo",
                String.valueOf(photoModel.getId()));

    }
}
