package com.velnenor.moviecreator.rmm.highlight.impl.locationcluster;

import android.content.Context;
import android.location.Address;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.highlight.PickedContent;
import com.velnenor.moviecreator.rmm.util.LocationUtils;

import java.util.Locale;
import java.util.Set;

/**
 * A cluster of contents created by LocationCluster.
 */
public class LocationClusterBase<P extends PickedContent> {
    private final String name;
    private final Location location;
    private final Set<P> targetData;
    private final Set<P> usedData;

    /**
     * Constructor which will be used for creating instances in LocationCluster.
     *
     * @param name Each cluster's name.
     * @param location The location of this cluster.
     * @param targetData The items that will been eligible to pick up highlight from.
     * @param usedData The items that was recognized as this cluster.
     */
    public LocationClusterBase(String name, Location location, Set<P> targetData, Set<P> usedData) {
        // The sets are stored without copying. targetData is the same instance for every cluster
        // built in one doCluster call.
        this.name = name;
        this.location = location;
        this.targetData = targetData;
        this.usedData = usedData;
    }

    public Location getLocation() {
        return location;
    }

    public int getUsedDataSize() {
        // A null usedData counts as zero items.
        return usedData == null ? 0 : usedData.size();
    }

    /**
     * Get used data (PickedContent) set in this cluster.
     *
     * @return Used data set.
     */
    public Set<P> getUsedData() {
        return usedData;
    }

    /**
     * Class definition for location information a cluster has.
     */
    public static class Location {
        public final String country;
        public final String admin;
        public final String locality;

        /**
         * Constructor which will accept Address object and store data as Location.
         *
         * @param context Android context.
         * @param address The data source.
         */
        public Location(Context context, Address address) {
            // This event text is cut out of the admin-area name before it is stored.
            final String eventTxt = context.getResources()
                    .getString(R.string.movie_creator2_strings_auto_title_event12_txt);
            final String[] locationData = LocationUtils.getLocationNames(address);
            String tempAdmin;

            // index 0 is country, 1 is admin area, 2 is locality
            country = locationData[0];
            tempAdmin = locationData[1];

            // Example with a 4-character event text in a 10-character name. A match at index 0
            // keeps the last 6 characters. A French address locale cuts 4 + 3 = 7 from the start
            // wherever the match is, keeping the last 3. A match at index 5 keeps the first 5.
            final int index = locationData[1].indexOf(eventTxt);
            if (index > -1) {
                if (Locale.FRANCE.equals(address.getLocale())) {
                    tempAdmin = locationData[1].substring(
                            Math.min(eventTxt.length() + 3, locationData[1].length()));
                } else if (index == 0) {
                    tempAdmin = locationData[1].substring(
                            eventTxt.length());
                } else {
                    tempAdmin = locationData[1].substring(0, index);
                }
            }

            // The trim removes spaces left where the event text was cut.
            admin = tempAdmin.trim();
            locality = locationData[2];
        }
    }
}
