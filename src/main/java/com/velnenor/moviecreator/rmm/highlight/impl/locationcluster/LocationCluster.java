/*
 * Groups picked media into clusters by reverse-geocoded locality. doCluster checks that a geocoder
 * is available, sorts the contents by date, and keeps those with coordinates in
 * mLocationContentsArray. It then geocodes each of them into a SparseArray keyed by its index in
 * that list, and walks the array in key order, starting a new cluster whenever the locality
 * changes. Both member collections are overwritten on every call, and a null result means no
 * geocoder, no located content or no address at all.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.locationcluster;

import android.content.Context;
import android.location.Address;
import android.support.annotation.NonNull;
import android.support.annotation.Size;
import android.text.TextUtils;
import android.util.SparseArray;

import com.velnenor.moviecreator.rmm.highlight.DateOrderComparator;
import com.velnenor.moviecreator.rmm.highlight.PickedContent;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.logdog.DogTicker;
import com.velnenor.moviecreator.rmm.util.LocationUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

public class LocationCluster {
    /**
     * Geocoding stops after this many IOExceptions in a row; for example, failures at indices 3
     * and 4 end the loop before index 5 is tried.
     */
    private static final int LEAVE_THRESHOLD_COUNT = 2;

    private Context mContext;

    /**
     * Insertion order follows the date sort, and this set is copied as the targetData of every
     * cluster built in one call.
     */
    private final Set<PickedContent> mPickedContentsArray = new LinkedHashSet<PickedContent>();
    /**
     * Indices in this list are the keys of the SparseArray built by getLocationData, so the two
     * must be refilled together.
     */
    private final List<LocationClusterData> mLocationContentsArray = new ArrayList<LocationClusterData>();

    private Locale mLocale;

    public LocationCluster(Context context, Locale locale) {
        mContext = context;
        // A null locale falls back to the default locale, which is then passed to each geocoding
        // lookup.
        mLocale = locale == null ? Locale.getDefault() : locale;
    }

    public Set<LocationClusterBase> doCluster(
            @NonNull @Size(min = 1) List<PickedContent> contents) {

        // Callers get null rather than an empty set here and in each early exit of
        // doLocationCluster.
        if (!LocationUtils.availableGeocoder(mContext)) {
            return null;
        }

        DogTicker ticker = new DogTicker();

        Set<LocationClusterBase> clusters = doLocationCluster(contents);
        Dog.d(" HLC", DogFood.msg(
                "%d cluster(s) created. %s", clusters != null ? clusters.size() : 0, ticker));

        return clusters;
    }

    private Set<LocationClusterBase> doLocationCluster(List<PickedContent> contents) {
        // Collections.sort reorders the caller's list in place, so every later index follows the
        // date order.
        Collections.sort(contents, new DateOrderComparator(mContext.getContentResolver()));

        mPickedContentsArray.clear();
        // Being a set, this drops duplicate contents while keeping the sorted order.
        mPickedContentsArray.addAll(contents);

        final List<LocationClusterData> locationContents = getLocationContents(contents);
        if (locationContents.isEmpty()) {
            Dog.d(" HLC", DogFood.msg("Any contents don't have location info."));
            return null;
        }

        mLocationContentsArray.clear();
        mLocationContentsArray.addAll(locationContents);

        final SparseArray<LocationClusterBase.Location> location = getLocationData(locationContents);

        if (location == null || location.size() == 0) {
            Dog.d(" HLC", DogFood.msg("Can not get Address data."));
            return null;
        }

        return doLocationManualCluster(location);
    }

    private List<LocationClusterData> getLocationContents(List<PickedContent> contents) {
        List<LocationClusterData> locationContents = new ArrayList<LocationClusterData>();

        for (PickedContent content : contents) {
            // Content whose latitude or longitude is exactly zero counts as having no location and
            // is skipped.
            double[] location = LocationUtils.getLocationFromMediaDB(mContext, content.uri);

            // index 0 is latitude, index 1 is longitude
            if (location != null
                    && location[0] != 0
                    && location[1] != 0) {

                locationContents.add(new LocationClusterData(
                        content,
                        location[0],
                        location[1],
                        content.takenDate()));
            }
        }

        return locationContents;
    }

    private SparseArray<LocationClusterBase.Location> getLocationData(
            List<LocationClusterData> locationContents) {

        final SparseArray<LocationClusterBase.Location> locations =
                new SparseArray<LocationClusterBase.Location>();

        final int locationContentsCount = locationContents.size();
        int errorCount = 0;

        // The loop ends at the list's end or once LEAVE_THRESHOLD_COUNT consecutive errors have
        // accumulated.
        for (int i = 0; i < locationContentsCount && errorCount < LEAVE_THRESHOLD_COUNT; i++) {

            Address locationAddress;

            try {
                locationAddress = LocationUtils.getLocationAddress(mContext,
                        mLocale,
                        locationContents.get(i).latitude,
                        locationContents.get(i).longitude);
            } catch (IOException e) {
                Dog.d(" HLC", DogFood.msg("Can not get Address data.").msg(Objects.toString(e)));
                errorCount++;
                // The continue skips the reset below, so only back-to-back failures add up.
                continue;
            }

            if (locationAddress != null) {
                // The key is the index in locationContents; a null address leaves a gap, so keys
                // may run 0, 2, 3.
                locations.put(i,
                        new LocationClusterBase.Location(mContext, locationAddress));
            }

            // Any lookup that does not throw, even one returning null, clears the failure streak.
            errorCount = 0;
        }

        return locations;
    }

    private Set<LocationClusterBase> doLocationManualCluster(
            SparseArray<LocationClusterBase.Location> locations) {

        Set<LocationClusterBase> clusters = new LinkedHashSet<LocationClusterBase>();
        // The same targetData instance is shared by all clusters of this call, while usedData is
        // copied for each one.
        Set<PickedContent> targetData = new LinkedHashSet<PickedContent>(mPickedContentsArray);
        Set<PickedContent> usedData = new LinkedHashSet<PickedContent>();

        String prevLocality = null;
        LocationClusterBase.Location prevLocation = null;

        final int locationSize = locations.size();

        for (int i = 0; i < locationSize; i++) {
            // valueAt walks entries in ascending key order, which is the date order of the located
            // contents.
            final LocationClusterBase.Location location = locations.valueAt(i);

            if (location == null) {
                continue;
            }
            String locality = location.locality;

            // The first entry only seeds prevLocality, so no cluster is flushed for it.
            if (prevLocality == null) {
                prevLocality = locality;
                prevLocation = location;
            }

            // On a locality change, the gathered contents become one cluster named after the
            // previous locality. For example, localities X, X, Y give cluster X {c0, c1} at i=2
            // and cluster Y {c2} at the end, while X, Y, X gives two separate X clusters.
            if (!locality.equals(prevLocality)) {
                if (!TextUtils.isEmpty(prevLocality)) {
                    clusters.add(
                            new LocationClusterBase<PickedContent>(prevLocality,
                            prevLocation, targetData, new LinkedHashSet<PickedContent>(usedData)));

                    usedData.clear();
                }

                prevLocality = locality;
                prevLocation = location;
            }

            // Entries with an empty locality join no cluster.
            if (!TextUtils.isEmpty(locality)) {
                // The key of locations refers to mLocationContentsArray,
                // not mPickedContentsArray, because not every picked content has location data.
                final PickedContent content = mLocationContentsArray.get(locations.keyAt(i)).content;
                usedData.add(content);

                // Reached the end of the array, add the last cluster
                if (i == locationSize - 1) {
                    if (!TextUtils.isEmpty(prevLocality)) {
                        clusters.add(
                                new LocationClusterBase<PickedContent>(prevLocality,
                                prevLocation, targetData, new LinkedHashSet<PickedContent>(usedData)));
                    }
                }
            }
        }

        return clusters;
    }

    /**
     * Pairs a content with its coordinates and taken date, in the same order as the sorted
     * contents.
     */
    protected static class LocationClusterData {
        public final PickedContent content;
        public final double latitude;
        public final double longitude;
        public final long takenDate;

        LocationClusterData(
                PickedContent content,
                double latitude,
                double longitude,
                long takenDate) {
            this.content = content;
            this.latitude = latitude;
            this.longitude = longitude;
            this.takenDate = takenDate;
        }
    }
}
