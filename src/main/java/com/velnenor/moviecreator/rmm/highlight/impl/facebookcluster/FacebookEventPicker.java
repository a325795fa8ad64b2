/*
 * Highlight picker for a single Facebook event that deals only with photos. Photo selection goes
 * to a FacebookPhotoPicker, which is built in the constructor and given the event. The contents
 * step passes those picks through unchanged when they fit the pool. Video cuts always come back as
 * an empty set.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.facebookcluster;

import android.content.Context;

import com.velnenor.moviecreator.rmm.facebook.model.entity.EventModel;
import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.PickedContent;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.impl.VideoData;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class FacebookEventPicker implements IHighlightPicker<FacebookPhotoData, VideoData> {
    private final EventModel mEvent;
    private final FacebookPhotoPicker mPhotoPicker;

    public FacebookEventPicker(EventModel model)
    {
        mEvent = model;
        mPhotoPicker = new FacebookPhotoPicker();
    }


    @Override
    public Set<PickedVideo> pickupHighlightCuts(Context context, Set<VideoData> videoDataSet,
    HighlightType priority, int contentsPoolSize) {
        // nop.
        return new HashSet<PickedVideo>();
    }

    @Override
    public Set<PickedPhoto> pickupHighlightPhoto(Context context, Set<FacebookPhotoData> photoDataSet,
    HighlightType priority, int photoPickupSize) {
        // A LinkedHashSet keeps the order in which FacebookPhotoPicker adds photos: ascending id
        // first, then any filler photos.
        Set<PickedPhoto> dist = new LinkedHashSet<PickedPhoto>();
        mPhotoPicker.pickupPhoto(photoDataSet, photoPickupSize, dist, mEvent);
        return dist;
    }

    @Override
    public  List<PickedContent> pickupHighlightContents(Set<PickedPhoto> highlightPhotoSet,
            Set<PickedVideo> pickedCutSet,
            Set<PickedVideo> remainingCutSet,
            int contentPoolSize,
            long requiredVideoDuration) {

        List<PickedContent> dist = new ArrayList<PickedContent>();

        // All or nothing: with 5 photos and a pool of 4, the result is an empty list, not the
        // first 4 photos. The video sets and the required duration are not consulted.
        if (highlightPhotoSet.size() <= contentPoolSize) {
            dist.addAll(highlightPhotoSet);
        }

        return dist;
    }


}
