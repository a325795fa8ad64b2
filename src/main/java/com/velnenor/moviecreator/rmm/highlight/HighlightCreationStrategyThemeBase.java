package com.velnenor.moviecreator.rmm.highlight;

import android.content.Context;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.highlight.impl.PhotoData;
import com.velnenor.moviecreator.rmm.highlight.impl.locationcluster.LocationClusterBase;
import com.velnenor.moviecreator.rmm.highlight.impl.theme.HighlightThemeSelector;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.WritableProject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The abstract class of highlight theme creator.
 * @param <P> the type of the meta data of photo
 * @param <V> the type of the meta data of video
 * @param <C> the type of the cluster class
 */
public abstract class HighlightCreationStrategyThemeBase<P extends PhotoData, V, C extends HighlightClusterBase<P, V>>
        implements IHighlightCreationStrategy<P, V, C> {

    /** Minimum duration passed to the picker when choosing contents. */
    public static final long MIN_DURATION_MS = 1500L;

    @Override
    public List<PickedContent> selectTarget(Context context, C cluster) {

        // Logs how many videos, photos and mandatory cuts the cluster holds.
        Dog.d(" HLC", DogFood.arg("cluster.videoData", cluster.videoData.size())
                .arg("cluster.photos", cluster.photos().size())
                .arg("cluster.mandatoryCuts", cluster.mandatoryCuts.size()));

        // Get the pick up highlight cuts
        int nSlot = getMaximumContentsNum();
        // Both pickers get the same video data and the same slot count. Each may return up to
        // nSlot cuts, and their results are kept apart.
        Set<PickedVideo> pickedCuts =
                highlightPicker().pickupHighlightCuts(
                        context, cluster.videoData, cluster.getHighlightType(), nSlot);
        Set<PickedVideo> pickedNoMetaCuts =
                highlightNonMetadataPicker()
                        .pickupHighlightCuts(
                                context, cluster.videoData, cluster.getHighlightType(),
                                nSlot);
        // Only photos with positive width and height become candidates.
        Set<PickedPhoto> pickedPhotos = getRemainPickedPhotos(context, cluster.photos());

        Dog.d(" HLC", DogFood.arg("photos", pickedPhotos.size())
                .arg("pickedCuts", pickedCuts.size()).arg("pickedNoMetaCuts", pickedNoMetaCuts.size()));

        // A set, so content picked more than once counts once. Its iteration order is arbitrary,
        // and the list is only put in order later, in compound.
        Set<PickedContent> contentSet = new HashSet<PickedContent>();
        // Choose contents from photo data items and video data items.
        chooseContents(context, contentSet, pickedPhotos, pickedCuts, pickedNoMetaCuts, nSlot);
        // Convert contents from set to list.
        List<PickedContent> contentList = new ArrayList<PickedContent>(contentSet);
        Dog.d(" HLC", DogFood.msg("%d content(s) are selected.", contentList.size()));

        return contentList;
    }

    @Override
    public WritableProject compound(Context context, long start, long end, List<PickedContent> contentList) {
        // The default doLocationCluster returns null, so createHighlightTitle must accept a null
        // location set.
        Set<LocationClusterBase> locationCluster = doLocationCluster(context, contentList);
        String highlightName = createHighlightTitle(context, start, end, locationCluster);
        WritableProject movieProject = null;

        // Get required contents num.
        final int requiredContentsNum = getMinimumRequiredContentsNum();
        // With fewer than the minimum (7 by default) no project is made. The failure hook is told
        // about it and null is returned.
        if (contentList.size() >= requiredContentsNum) {
            // Theme selection
            final IHighlightTheme theme = HighlightThemeSelector.selectRandomHighlightTheme(themeCandidates(context));
            // Returns null without calling highlightCreateFailure when no theme can be selected.
            if (theme == null) {
                return null;
            }
            Orientation orientation = getOrientation(context, contentList);
            // Sort the content
            Comparator<PickedContent> comparator = getComparator(context);
            // A null comparator leaves the list in the order it arrived.
            if (comparator != null) {
                // Sorts the caller's list in place before the theme composes it.
                Collections.sort(contentList, comparator);
            }
            movieProject = theme.compound(context, contentList, highlightName, "Xperia\u2122 \u00d7 Movie Creator", orientation, getSource(), getSourceExtra());
        } else {
            Dog.d(
                    " HLC",
                    DogFood.msg("Couldn't get enough contents '%s'.",
                            highlightName.replace('\n', ' '))
                            .msg("Required %d contents but actual %d.",
                                    getMinimumRequiredContentsNum(), contentList.size()));
            // The theme with the fewest slots is passed to the failure hook, and may be null.
            IHighlightTheme theme = HighlightThemeSelector.selectMinSlotHighlightTheme(themeCandidates(context));
            highlightCreateFailure(context, theme, highlightName, contentList);
        }

        // Flavor and cluster range are stamped only on a created project. Failures return null
        // untouched.
        if (movieProject != null) {
            movieProject.setFlavor(flavor());
            movieProject.setClusterFrom(start);
            movieProject.setClusterTo(end);
        }
        return movieProject;
    }

    /**
     * Get highlight orientation from contents.
     * @param context Context object.
     * @param contentList the contents for highlight.
     * @return Highlight orientation.
     */
    protected Orientation getOrientation(Context context,
            Collection<PickedContent> contentList) {
        return OrientationResolver.getHighlightMovieOrientation(context, contentList);
    }

    /**
     * Get remain picked photos.
     * @param context Context object.
     * @param photos Photo meta information.
     * @return Picked photos.
     */
    protected Set<PickedPhoto> getRemainPickedPhotos(Context context, Set<P> photos) {
        DogFood.I tracer = DogFood.arg("src", photos.size());
        // Iterates over a copy, because the argument may be a read-only view of the cluster's
        // photos.
        Set<P> photosCopy = new HashSet<P>(photos);
        Set<PickedPhoto> pickedPhotos = new HashSet<PickedPhoto>();
        // remain only valid size photos.
        for (P photo : photosCopy) {
            if (photo.width > 0 && photo.height > 0) {
                PickedPhoto pickedPhoto = PickedPhotoGetter.getPickedPhoto(context, Uri.parse(photo.uri));
                // One PickedPhoto per valid photo. Equal PickedPhotos collapse in the set.
                pickedPhotos.add(pickedPhoto);
            }
        }
        Dog.d(" HLC", tracer.msg("%d content(s) remaining.", pickedPhotos.size()));
        return pickedPhotos;
    }

    /**
     * Choose contents, video cuts and no-metadata cuts.
     * @param context Context object.
     * @param out Chosen content set.
     * @param pickedPhotos List of picked photos.
     * @param pickedCuts List of picked video cuts.
     * @param pickedNoMetaCuts List of picked videos, without metadata.
     * @param nSlot the number of expected content slots
     */
    private void chooseContents(Context context,
            Set<PickedContent> out,
            Set<PickedPhoto> pickedPhotos,
            Set<PickedVideo> pickedCuts,
            Set<PickedVideo> pickedNoMetaCuts,
            int nSlot) {
        final DogFood.I tracer = DogFood.arg("pickedPhotos", pickedPhotos.size())
                .arg("pickedCuts", pickedCuts.size())
                .arg("pickedNoMetaCuts", pickedNoMetaCuts.size())
                .arg("requiredContentsNum", nSlot);
        // Calculate a expected video slot number.
        IHighlightTheme[] themes = themeCandidates(context);
        // vNum is the largest expected video slot count among the candidate themes. It is 0 if
        // there are no candidates.
        int vNum = 0;
        for (IHighlightTheme theme : themes) {
            vNum = Math.max(vNum, theme.expectedVideoSlotsNum());
        }
        // Put video cut contents to out.
        out.addAll(chooseVideos(pickedCuts, vNum));
        // The second picker runs only when slots remain and there is something to fill them with.
        if (out.size() < nSlot && (!pickedPhotos.isEmpty() || !pickedNoMetaCuts.isEmpty())) {
            // An empty set is passed for the metadata videos, so cuts already considered above are
            // not offered again. Only the remaining nSlot - out.size() slots are requested.
            List<PickedContent> filteredContents = highlightPicker().pickupHighlightContents(pickedPhotos, new HashSet<PickedVideo>(), pickedNoMetaCuts, nSlot - out.size(), MIN_DURATION_MS);
            // A null or empty result from the picker leaves out unchanged.
            if (filteredContents != null && !filteredContents.isEmpty()) {
                out.addAll(filteredContents);
            }
        }
        Dog.d(" HLC", tracer.msg("%d content(s) are chosen.", out.size()));
    }

    /**
     * Choose video cuts.
     * @param pickedCuts List of picked video cuts.
     * @param nSlot the number of expected content slots
     * @return Set of chosen video cuts.
     */
    protected Set<PickedVideo> chooseVideos(Set<PickedVideo> pickedCuts, int nSlot) {
        Set<PickedVideo> chosenVideos = new HashSet<PickedVideo>();
        // Up to the limit, every cut is kept. Above it, a random subset of size nSlot is kept, and
        // an nSlot of 0 drops all cuts.
        if (pickedCuts.size() <= nSlot) {
            chosenVideos.addAll(pickedCuts);
        } else {
            Set<PickedContent> videos = HighlightContentChooser.choose(pickedCuts, nSlot);
            for (PickedContent video : videos) {
                // HighlightContentChooser.choose returns PickedContent, so entries are narrowed
                // back to PickedVideo.
                if (video instanceof PickedVideo) {
                    chosenVideos.add((PickedVideo) video);
                }
            }
        }
        return chosenVideos;
    }

    /**
     * Get theme candidates for selection of theme to be used.
     *
     * @param context Context object.
     * @return Theme candidates.
     */
    protected IHighlightTheme[] themeCandidates(final Context context) {
        return HighlightThemeSelector.createCandidates(context, flavor());
    }

    /**
     * Get the {@link Comparator} used for content comparison during theme composition. Can be
     * overridden to change content order.
     *
     * @param context Context object.
     * @return {@link Comparator} or {@code null}
     */
    protected Comparator<PickedContent> getComparator(final Context context) {
        // Default order is takenDate, then title. Title ties cost content resolver queries.
        return new DateOrderComparator(context.getContentResolver());
    }

    /**
     * Create highlight title
     *
     * @param context Context object.
     * @param start   The start time stamp of highlight cluster
     * @param end     The end time stamp of highlight cluster
     * @param locationCluster Location cluster set.
     * @return title strings
     */
    protected abstract String createHighlightTitle(Context context, long start, long end, Set<LocationClusterBase> locationCluster);

    /**
     * Do location cluster.
     *
     * @param context Context object.
     * @param contentList The contents list to create highlight movie.
     * @return Location cluster set.
     */
    protected Set<LocationClusterBase> doLocationCluster(Context context, List<PickedContent> contentList) {
        return null;
    }

    /**
     * The tracking name.
     *
     * @return the tracking name.
     */
    protected abstract String trackingName();

    /**
     * The tracking page title name.
     *
     * @return the tracking page title name.
     */
    protected String trackingTitleName() {
        return null;
    }

    /**
     * Get a highlight flavor.
     *
     * @return the highlight flavor.
     */
    protected abstract HighlightThemeSelector.Flavor flavor();

    /**
     * Get content maximum number.
     *
     * @return the maximum contents number.
     */
    protected int getMaximumContentsNum() {
        // Default slot count, used as nSlot in selectTarget.
        return 40;
    }

    /**
     * Get content minimum required number.
     *
     * @return the minimum required content number.
     */
    protected int getMinimumRequiredContentsNum() {
        // Default minimum. compound makes no project below this count.
        return 7;
    }

    /**
     * Get tracking source.
     *
     * @return the tracking source.
     */
    protected String getSource() {
        return null;
    }

    /**
     * Get tracking sourceExtra.
     *
     * @return the tracking sourceExtra.
     */
    protected String getSourceExtra() {
        return null;
    }

    /**
     * Called when highlight create failure.
     *
     * @param context      The context of the caller
     * @param theme        The candidate theme of creating the highlight movie
     * @param highlightName the name of highlight
     * @param contentList the contents of the highlight
     */
    protected void highlightCreateFailure(Context context, IHighlightTheme theme, String highlightName, List<PickedContent> contentList) {

    }

    /**
     * Highlight picker to get the cuts for highlight.
     *
     * @return the highlight picker.
     */
    protected abstract IHighlightPicker<P, V> highlightPicker();

    /**
     * Highlight picker to get the cuts for highlight without metadata.
     *
     * @return the highlight picker.
     */
    protected abstract IHighlightPicker<P, V> highlightNonMetadataPicker();

}
