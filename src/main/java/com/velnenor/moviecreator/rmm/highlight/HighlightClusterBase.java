package com.velnenor.moviecreator.rmm.highlight;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

/**
 * Base class of a highlight cluster.
 * @param <P> Photo keeping class.
 * @param <V> Video keeping class.
 */
public abstract class HighlightClusterBase<P, V> {
    /** Data set for metadata of photos. */
    protected Set<P> photoData;
    /** Data set for metadata of videos. */
    protected Set<V> videoData;
    /** Theme candidates for cluster. */
    protected final IHighlightTheme[] themeCandidates;
    /** Movie type for highlight. */
    protected IHighlightPicker.HighlightType highlightType;
    /** Name of the cluster, handed on as the title of its highlight status. */
    protected String name = "";
    /** Videos always included in project. */
    protected Set<PickedVideo> mandatoryCuts;
    /** Photos always included in project. */
    protected Set<PickedPhoto> mandatoryPhotos;
    /** Start date of a highlight. */
    protected long from;
    /** End date of a highlight. */
    protected long to;

    /**
     * Constructor.
     * @param photoData Highlight data for photo.
     * @param videoData Highlight data for video.
     * @param themeCandidates Theme candidates for cluster.
     * @param highlightType Picker parameter for cluster.
     * @param mandatoryCuts Videos always included in highlight.
     * @param mandatoryPhotos Photos always included in highlight.
     * @param from Start date of a highlight.
     * @param to End date of a highlight.
     */
    public HighlightClusterBase(Set<P> photoData, Set<V> videoData,
            IHighlightTheme[] themeCandidates, IHighlightPicker.HighlightType highlightType,
            Set<PickedVideo> mandatoryCuts, Set<PickedPhoto> mandatoryPhotos, long from, long to) {
        // The sets are kept by reference, not copied. Subclasses and same-package code can change
        // them through the protected fields, and photos() and videos() show those changes.
        this.photoData = photoData;
        this.videoData = videoData;
        // The array is copied so later changes to the caller's array do not reach the cluster. A
        // null array throws NullPointerException here.
        this.themeCandidates = Arrays.copyOf(themeCandidates, themeCandidates.length);
        this.highlightType = highlightType;
        this.mandatoryCuts = mandatoryCuts;
        this.mandatoryPhotos = mandatoryPhotos;
        // from and to are stored as given. Nothing checks that from is not after to.
        this.from = from;
        this.to = to;
    }

    /** @return Highlight data for photo. */
    public Set<P> photos() {
        // A read-only view, not a snapshot. It reflects later changes made to photoData.
        return Collections.unmodifiableSet(photoData);
    }

    /** @return Highlight data for video. */
    public Set<V> videos() {
        return Collections.unmodifiableSet(videoData);
    }

    /** @return Theme candidates for cluster. */
    public IHighlightTheme[] getThemeCandidates() {
        // A shallow clone: callers may reorder or replace entries without affecting the cluster,
        // but the theme objects themselves are shared.
        return themeCandidates.clone();
    }

    /** @return Highlight type of cluster. */
    public IHighlightPicker.HighlightType getHighlightType() {
        return highlightType;
    }

    /** @return Name of the cluster. */
    public String getClusterName() {
        return name;
    }

    /** @return Cluster start date. */
    public long getFrom() {
        return from;
    }

    /** @return Cluster end date. */
    public long getTo() {
        return to;
    }

    /** @return Content taken date to the newest */
    protected abstract long getNewestTakenDate();
}
