/*
 * Rebuilds picked photos and videos from stored uncompleted-project entries. The public
 * getCapturedAndSelected methods load entries from UncompletedProjectFacade for a start date and
 * turn them into PickedVideo or PickedPhoto objects. They then sort these by pick method into two
 * sets supplied by the caller. Videos get their length from one batched duration lookup. Photos
 * get size and orientation from PickedPhotoGetter and then take the pick method stored with the
 * entry.
 */
package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogDump;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.meta.video.VideoMetaGetterUtils;
import com.velnenor.moviecreator.rmm.project.uncompleted.UncompletedProject.UncompletedPickedContent;
import com.velnenor.moviecreator.rmm.project.uncompleted.UncompletedProjectFacade;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class UncompletedContentsPicker {

    /**
     * Adds to retCaptured and retSelected without clearing them first; both public callers pass
     * true as the last argument to getPickedContents.
     */
    public void getCapturedAndSelectedVideos(
            Context context,
            long startDate,
            Set<PickedVideo> retCaptured,
            Set<PickedVideo> retSelected) {
        Set<UncompletedPickedContent> contents = UncompletedProjectFacade.getPickedContents(
                context.getContentResolver(), startDate, true);
        getCapturedAndSelectedVideos(context, contents, retCaptured, retSelected);
    }


    private void getCapturedAndSelectedVideos(
            Context context,
            Set<UncompletedPickedContent> contents,
            Set<PickedVideo> retCaptured,
            Set<PickedVideo> retSelected) {
        Set<PickedVideo> videos = getPickedVideos(context, contents);
        // Only CAPTURED and SELECTED are kept; any other pick method, such as AUTO_PICKED, falls
        // through and is dropped.
        for (PickedVideo video : videos) {
            if (video.pickMethod == PickMethod.CAPTURED) {
                retCaptured.add(video);
            } else if (video.pickMethod == PickMethod.SELECTED) {
                retSelected.add(video);
            }
        }
    }

    /**
     * Durations for all video URIs are fetched in one batch and matched back by the entry's URI
     * string. Entries without a duration, and all non-video entries, are skipped.
     */
    public Set<PickedVideo> getPickedVideos(Context context, Set<UncompletedPickedContent> contents) {
        Set<PickedVideo> pickedVideoSet = new HashSet<>();
        List<Uri> uriList = getVideoUris(contents);
        Map<String, Integer> videoDurations = VideoMetaGetterUtils.getVideoDurations(context, uriList);
        for (UncompletedPickedContent content : contents) {
            if (ContentInfo.ContentType.VIDEO.equals(content.type) && videoDurations.get(content.uri) != null) {
                int duration = videoDurations.get(content.uri);
                // The cut runs from the stored cutStartMs to the end of the video. This check
                // keeps the PickedVideo constructor from throwing: with duration 5,000 and
                // cutStartMs 1,200 the cut is 1,200 to 5,000, while a cutStartMs of 5,000 or -1 is
                // skipped.
                if (duration > content.cutStartMs && content.cutStartMs >= 0) {
                    pickedVideoSet.add(new PickedVideo(
                            content.pickMethod,
                            content.dateTaken,
                            duration,
                            content.uri,
                            content.data,
                            content.cutStartMs,
                            duration,
                            "local",
                            null));
                }
            }
        }
        return pickedVideoSet;
    }


    public void getCapturedAndSelectedPhotos(
            Context context,
            long startDate,
            Set<PickedPhoto> retCaptured,
            Set<PickedPhoto> retSelected) {
        Set<UncompletedPickedContent> contents = UncompletedProjectFacade.getPickedContents(
                context.getContentResolver(), startDate, true);
        getCapturedAndSelectedPhotos(context, contents, retCaptured, retSelected);
    }

    private void getCapturedAndSelectedPhotos(
            Context context,
            Set<UncompletedPickedContent> contents,
            Set<PickedPhoto> retCaptured,
            Set<PickedPhoto> retSelected) {

        Set<PickedPhoto> photos = getPickedPhotos(context, contents);
        for (PickedPhoto photo : photos) {
            if (photo.pickMethod == PickMethod.CAPTURED) {
                retCaptured.add(photo);
            } else if (photo.pickMethod == PickMethod.SELECTED) {
                retSelected.add(photo);
            }
        }
    }

    /**
     * Metadata is fetched once for all photo URIs. Each photo entry is then matched to a result by
     * URI, and entries with no match are left out.
     */
    public Set<PickedPhoto> getPickedPhotos(Context context, Set<UncompletedPickedContent> contents) {
        Set<PickedPhoto> pickedPhotoSet = new HashSet<>();
        List<Uri> uriList = getPhotoUris(contents);
        Set<PickedPhoto> pickedPhotos = PickedPhotoGetter.getPickedPhotos(context, uriList);
        for (UncompletedPickedContent content : contents) {
            if (ContentInfo.ContentType.PHOTO.equals(content.type)) {
                PickedPhoto pickedPhoto = getPickedPhoto(pickedPhotos, content);
                if (pickedPhoto != null) {
                    pickedPhotoSet.add(pickedPhoto);
                }
            }
        }
        return pickedPhotoSet;
    }

    /**
     * Scans linearly for the first photo whose URI equals the entry's URI and returns it rebuilt
     * with the entry's pick method, or null when nothing matches.
     */
    @Nullable
    private PickedPhoto getPickedPhoto(Set<PickedPhoto> pickedPhotos, UncompletedPickedContent content) {
        for (PickedPhoto pickedPhoto : pickedPhotos) {
            if (content.uri.equals(pickedPhoto.uri)) {
                return assemblePickedPhoto(content, pickedPhoto);
            }
        }
        return null;
    }

    /**
     * Copies every field from the metadata-based photo but replaces its pick method, which
     * PickedPhotoGetter sets to AUTO_PICKED, with the one stored in the entry.
     */
    private PickedPhoto assemblePickedPhoto(UncompletedPickedContent content, PickedPhoto pickedPhoto) {
        return new PickedPhoto(
                content.pickMethod,
                pickedPhoto.takenDate,
                pickedPhoto.uri,
                pickedPhoto.data,
                pickedPhoto.width,
                pickedPhoto.height,
                pickedPhoto.orientation,
                pickedPhoto.croppedXRatio,
                pickedPhoto.croppedYRatio,
                pickedPhoto.croppedWidthRatio,
                pickedPhoto.croppedHeightRatio,
                pickedPhoto.source,
                pickedPhoto.sourceExtra);
    }

    /**
     * Uri.parse turns each stored photo URI string into a Uri for the batched metadata lookup. The
     * list is passed to Dog.v before it is returned.
     */
    private List<Uri> getPhotoUris(Set<UncompletedPickedContent> contents) {
        List<Uri> photoUris = new ArrayList<>();
        for (UncompletedPickedContent content : contents) {
            if (ContentInfo.ContentType.PHOTO.equals(content.type)) {
                photoUris.add(Uri.parse(content.uri));
            }
        }
        Dog.v(" HLC", DogFood.res(new DogDump(photoUris, true)));

        return photoUris;
    }

    /**
     * Video counterpart of getPhotoUris; its list feeds the batched duration lookup.
     */
    private List<Uri> getVideoUris(Set<UncompletedPickedContent> contents) {
        List<Uri> videoUris = new ArrayList<>();
        for (UncompletedPickedContent content : contents) {
            if (ContentInfo.ContentType.VIDEO.equals(content.type)) {
                videoUris.add(Uri.parse(content.uri));
            }
        }
        Dog.v(" HLC", DogFood.res(new DogDump(videoUris, true)));

        return videoUris;
    }

}
