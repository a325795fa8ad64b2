/*
 * Turns a set of location clusters into at most three place names and joins them into one title
 * line. getLocationTitleParams totals each cluster's used data size per country, region and
 * locality name. It then picks the coarsest level that still tells places apart and trims that
 * level to the three largest names, kept in first-seen order. mergeMultiLocations joins one to
 * three names with a localized pattern, so the three-name cap matches the most names it accepts.
 */
package com.velnenor.moviecreator.rmm.highlight.impl.autotitle;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.velnenor.moviecreator.rmm.R;
import com.velnenor.moviecreator.rmm.highlight.impl.locationcluster.LocationClusterBase;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LocationAutoTitle {

    /**
     * up to 3
     */
    private static final int MAX_LOCATION_TITLE_COUNT = 3;

    /**
     * Empty input returns null and a single name is used unchanged. Two or three names fill the
     * matching pattern, which is read from the context's own resources while formatting uses
     * currentLocale. More than three names throws IllegalArgumentException, so arrays must come
     * from the trimming in selectOptimalLocations.
     */
    static String mergeMultiLocations(@NonNull Context context, @NonNull Locale currentLocale,
            @NonNull String[] strDatas) {
        String title2 = null;
        switch (strDatas.length) {
            case 0:
                break;
            case 1:
                title2 = strDatas[0];
                break;
            case 2:
                title2 = String.format(currentLocale,
                                       context.getResources().getString(R.string.movie_creator2_strings_auto_title_event7_txt),
                                       strDatas[0], strDatas[1]);
                break;
            case 3:
                title2 = String.format(currentLocale,
                        context.getResources().getString(R.string.movie_creator2_strings_auto_title_event10_txt),
                        strDatas[0], strDatas[1], strDatas[2]);
                break;
            default:
                throw new IllegalArgumentException();
        }
        return title2;
    }

    /**
     * Returns null after logging for a null or empty set, and also when no cluster has any
     * country, region or locality name; buildTitle in EventAutoTitle treats null as no location.
     */
    static String[] getLocationTitleParams(Set<LocationClusterBase> locations) {
        if (locations == null || locations.isEmpty()) {
            Dog.d(" HLC", DogFood.msg("Data is null or empty."));
            return null;
        }

        return pickLocationTitleParams(locations);
    }

    private static String[] pickLocationTitleParams(Set<LocationClusterBase> locations) {
        // creating as element set
        List<String> countries = new LinkedList<>();
        List<String> admins = new LinkedList<>();
        List<String> localities = new LinkedList<>();
        // the same cityname's dataSize is summed
        HashMap<String, Integer> countryElements = new LinkedHashMap<>();
        HashMap<String, Integer> adminElements = new LinkedHashMap<>();
        HashMap<String, Integer> localityElements = new LinkedHashMap<>();

        // Each non-empty name enters its list once, in the order the set yields clusters, and its
        // map entry sums the used data size of every cluster carrying that name.
        for (LocationClusterBase lc : locations) {
            LocationClusterBase.Location loc = lc.getLocation();
            int dataSize = lc.getUsedDataSize();
            /* create countries */
            String sCountry = loc.country;
            if (!TextUtils.isEmpty(sCountry)) {
                if (countries.contains(sCountry)) {
                    // The map always has an entry here because a name is added to the list and the
                    // map together.
                    int currentCount = countryElements.get(sCountry);
                    countryElements.put(sCountry, currentCount + dataSize);
                } else {
                    countries.add(sCountry);
                    countryElements.put(sCountry, dataSize);
                }
            }
            /* create admins */
            String sAdmin = loc.admin;
            if (!TextUtils.isEmpty(sAdmin)) {
                if (admins.contains(sAdmin)) {
                    int currentCount = adminElements.get(sAdmin);
                    adminElements.put(sAdmin, currentCount + dataSize);
                } else {
                    admins.add(sAdmin);
                    adminElements.put(sAdmin, dataSize);
                }
            }
            /* create localities */
            String sLocality = loc.locality;
            if (!TextUtils.isEmpty(sLocality)) {
                if (localities.contains(sLocality)) {
                    int currentCount = localityElements.get(sLocality);
                    localityElements.put(sLocality, currentCount + dataSize);
                } else {
                    localities.add(sLocality);
                    localityElements.put(sLocality, dataSize);
                }
            }
        }
        // A coarser level wins only if it has two or more names: two countries give country names,
        // and one country with two regions gives region names. Otherwise every locality is
        // offered, even a single one. One country, one region and no locality yields null.
        if (countries.size() > 1) {
            return selectOptimalLocations(countries, countryElements);
        } else if (admins.size() > 1) {
            return selectOptimalLocations(admins, adminElements);
        } else if (localities.size() > 0) {
            return selectOptimalLocations(localities, localityElements);
        }

        return null;
    }

    private static String[] selectOptimalLocations(List<String> list,
            HashMap<String, Integer> elementMap) {
        // Up to three names are returned as they are, in first-seen order.
        if (list.size() <= MAX_LOCATION_TITLE_COUNT) {
            return list.toArray(new String[list.size()]);
        }

        List<String> removableList;
        /* keep the locations with the largest data size, in their original order */
        List<Map.Entry<String, Integer>> sortedList = sortByContentsCount(elementMap);
        removableList = new ArrayList<String>(list);
        // Example: A=5, B=9, C=2, D=7 sorts to B, D, A, C. Removing the top three from the copy
        // leaves [C], and removeAll then turns list into [A, B, D], so the kept names stay in
        // first-seen order.
        for (int i = 0; i < MAX_LOCATION_TITLE_COUNT; i++) {
           removableList.remove(sortedList.get(i).getKey());
        }
        // This changes the list passed in, which pickLocationTitleParams builds fresh on each
        // call.
        list.removeAll(removableList);
        return list.toArray(new String[list.size()]);
    }

    private static class LocationComparator<K extends String, V extends Integer>
            implements Comparator<Map.Entry<K, V>>, Serializable {
        @Override
        public int compare(Map.Entry<K, V> lhs, Map.Entry<K, V> rhs) {
            // Arguments are swapped so larger data sizes come first, giving descending order.
            return rhs.getValue().compareTo(lhs.getValue());
        }
    }

    private static List<Map.Entry<String, Integer>> sortByContentsCount(HashMap<String, Integer> map) {
        // Entries are copied into a new list so sorting leaves the map unchanged; the copy starts
        // in the map's insertion order.
        List<Map.Entry<String, Integer>> list = new LinkedList<Map.Entry<String, Integer>>(
                map.entrySet());

        // Collections.sort is stable, so names with equal data size keep their first-seen order,
        // and a tie at third place goes to the earlier name.
        Collections.sort(list, new LocationComparator<String, Integer>());

        return list;
    }
}
