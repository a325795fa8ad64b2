/*
 * Adapts the user-cluster pickers to IHighlightPicker. Cuts come from UserClusterVideoCutPicker,
 * photos from UserClusterPhotoPicker, and the final contents list from
 * TakenDateBasedClusteringFetcher. The type and per-highlight count arguments of the first two
 * methods are not used, so every input photo and video is passed on.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.usercluster;

import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.IHighlightPicker;
import com.velnenor.moviecreator.rmm.highlight.PickedContent;
import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;
import com.velnenor.moviecreator.rmm.highlight.PickedVideo;
import com.velnenor.moviecreator.rmm.highlight.impl.TakenDateBasedClusteringFetcher;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

class UserClusterHighlightPicker implements IHighlightPicker<UserClusterPhoto, UserClusterVideo> {

    @Override
    public Set<PickedVideo> pickupHighlightCuts(Context context, Set<UserClusterVideo> videoData, HighlightType type, int utilizedVideosPerHighlight) {
        HashSet<PickedVideo> vd = new HashSet<PickedVideo>();
        // The cut picker fills vd in place; its return value is that same set, so it is ignored.
        new UserClusterVideoCutPicker().pickup(context, videoData, vd);
        return vd;
    }

    @Override
    public Set<PickedPhoto> pickupHighlightPhoto(Context context, Set<UserClusterPhoto> photoData, HighlightType type, int satisfiedPhotosPerHighlight) {
        UserClusterPhotoPicker pp = new UserClusterPhotoPicker();
        HashSet<PickedPhoto> pd = new HashSet<PickedPhoto>();
        pp.pickupPhoto(context, photoData, pd);
        return pd;
    }

    @Override
    public List<PickedContent> pickupHighlightContents(Set<PickedPhoto> photoSet, Set<PickedVideo> satisfiedVideosPerCluster, Set<PickedVideo> requestModelVideoCut, int limitContent, long border) {
        // The limit and the border are forwarded unchanged.
        return TakenDateBasedClusteringFetcher.fetch(photoSet, satisfiedVideosPerCluster,
                requestModelVideoCut, limitContent, border);
    }

}
