package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;

import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;

import java.util.HashSet;
import java.util.Set;

/**
 * Base class for highlight classes.
 * 
 * @param <C> The cluster type for which this base can be used.
 */
public abstract class HighlightBase<P, V, C extends HighlightClusterBase<P, V>> {

    /**
     * Choose photos and videos from contents data.
     * 
     * @param targetVideo Chosen videos will be stored in this set.
     * @param targetPhoto Chosen photos will be stored in this set.
     * @param pickedPhotos Candidates of photos to choose.
     * @param pickedCuts Candidates of videos to choose.
     * @param pickedNoMetaPhotos Candidates of photos not contain metadata to choose.
     * @param pickedNoMetaCuts Candidates of videos not contain metadata to choose.
     * @param requiredContentsNum Number to choose photos and videos.
     * @param expectedVideoNum Number to choose videos.
     */
    protected void chooseContents(Context context,
            Set<PickedVideo> targetVideo,
            Set<PickedPhoto> targetPhoto,
            Set<PickedPhoto> pickedPhotos,
            Set<PickedVideo> pickedCuts,
            Set<PickedPhoto> pickedNoMetaPhotos,
            Set<PickedVideo> pickedNoMetaCuts,
            int requiredContentsNum,
            int expectedVideoNum) {
        // Metadata candidates are chosen first, and the no-metadata pass only fills what is left.
        // The remaining counts below depend on this pass finishing first, so the two calls cannot
        // be swapped.
        Set<PickedVideo> resVideos = new HashSet<PickedVideo>();
        Set<PickedPhoto> resPhotos = new HashSet<PickedPhoto>();
        chooseContents(resVideos, resPhotos,
                pickedPhotos, pickedCuts, requiredContentsNum, expectedVideoNum);

        // for No Meta data: fill the remaining slots
        Set<PickedVideo> resNoMetaVideos = new HashSet<PickedVideo>();
        Set<PickedPhoto> resNoMetaPhotos = new HashSet<PickedPhoto>();
        // Remaining counts are clamped at zero when the first pass already met or exceeded them.
        // Example: required 10 and videos 3; if the first pass picks 2 videos and 5 photos, this
        // pass asks for 3 contents, of which 1 is a video.
        chooseContents(resNoMetaVideos, resNoMetaPhotos, pickedNoMetaPhotos,
                pickedNoMetaCuts,
                Math.max(requiredContentsNum - resVideos.size() - resPhotos.size(), 0),
                Math.max(expectedVideoNum - resVideos.size(), 0));
        // Results are added to the targets, not written over them, so anything already in the
        // targets is kept. An item picked in both passes is stored once.
        targetVideo.addAll(resVideos);
        targetVideo.addAll(resNoMetaVideos);
        targetPhoto.addAll(resPhotos);
        targetPhoto.addAll(resNoMetaPhotos);
    }

    /**
     * Choose photos and videos from contents data.
     * 
     * @param targetVideo Chosen videos will be stored in this set.
     * @param targetPhoto Chosen photos will be stored in this set.
     * @param pickedPhotos Candidates of photos to choose.
     * @param pickedCuts Candidates of videos to choose.
     * @param requiredContentsNum Number to choose photos and videos.
     * @param expectedVideoNum Number to choose videos.
     */
    protected void chooseContents(
            Set<PickedVideo> targetVideo,
            Set<PickedPhoto> targetPhoto,
            Set<PickedPhoto> pickedPhotos,
            Set<PickedVideo> pickedCuts,
            int requiredContentsNum, int expectedVideoNum) {
        Set<PickedVideo> resVideos = new HashSet<PickedVideo>();
        Set<PickedPhoto> resPhotos = new HashSet<PickedPhoto>();

        // The expected video count never exceeds the total. Example: required 5 and expected
        // videos 8 gives 5.
        int tempExpectedVideoNum = Math.min(requiredContentsNum, expectedVideoNum);

        HighlightContentChooser.choose(
                pickedPhotos,
                pickedCuts,
                resPhotos, resVideos,
                requiredContentsNum, tempExpectedVideoNum);
        // The targets are appended to, as in the overload above.
        targetVideo.addAll(resVideos);
        targetPhoto.addAll(resPhotos);
    }

    /**
     * Copy the cuts without metadata into a new set.
     * 
     * @param context The application context.
     * @param pickedNoMetaCuts Cuts without metadata.
     * @return A new set containing the given cuts.
     */
    protected Set<PickedVideo> mergePreviousCut(
            Context context,
            Set<PickedVideo> pickedNoMetaCuts) {
        // Returns a new set, so changing the result does not change the input set.
        Set<PickedVideo> resVideos = new HashSet<PickedVideo>();
        resVideos.addAll(pickedNoMetaCuts);
        return resVideos;
    }

    /**
     * Get photos.
     * 
     * @return photos
     */
    protected Set<PickedPhoto> getPhotos(
            Set<PickedPhoto> pickedPhotos,
            Set<PickedPhoto> pickedNoMetaPhotos,
            Set<PickedPhoto> mandatoryPhotos) {
        // Elements in more than one input appear once, as decided by their equals and hashCode.
        Set<PickedPhoto> res = new HashSet<PickedPhoto>();
        res.addAll(pickedPhotos);
        res.addAll(pickedNoMetaPhotos);
        res.addAll(mandatoryPhotos);
        return res;
    }

    /**
     * Get videos.
     * 
     * @return videos
     */
    protected Set<PickedVideo> getVideos(
            Set<PickedVideo> pickedCuts,
            Set<PickedVideo> pickedNoMetaCuts,
            Set<PickedVideo> mandatoryCuts) {
        Set<PickedVideo> res = new HashSet<PickedVideo>();
        res.addAll(pickedCuts);
        res.addAll(pickedNoMetaCuts);
        res.addAll(mandatoryCuts);
        return res;
    }

    /**
     * Select highlight theme.
     * 
     * @param context The application context.
     * @param themeCandidates Theme candidates to choose from.
     * @return Selected theme.
     */
    protected IHighlightTheme selectHighlightTheme(Context context,
            IHighlightTheme[] themeCandidates) {
        return HighlightThemeSelector.selectRandomHighlightTheme(themeCandidates);
    }

    /**
     * Select theme using minimum slot number.
     *
     * @param context The application context.
     * @param cluster Cluster holding the theme candidates.
     * @return Selected theme.
     */
    protected IHighlightTheme getMinSlotTheme(Context context, C cluster) {
        // The cluster must be non-null because its themeCandidates field is read directly.
        return HighlightThemeSelector.selectMinSlotHighlightTheme(cluster.themeCandidates);
    }

    /**
     * Get highlight picker without metadata.
     * 
     * @return The picker.
     */
    public abstract IHighlightPicker<P, V> highlightNonMetadataPicker();

}
