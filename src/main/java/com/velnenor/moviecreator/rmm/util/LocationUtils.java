package com.velnenor.moviecreator.rmm.util;

import android.content.Context;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.sonyericsson.legal.LegalDisclaimerActivity;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;
import com.velnenor.moviecreator.rmm.logdog.DogTicker;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtils {

    /**
     * The result order is always country, admin area, locality, and missing parts are "" rather
     * than null.
     */
    public static String[] getLocationNames(@NonNull Address address) {
        String[] result = new String[3];
        String country = address.getCountryName();
        String state = address.getAdminArea();
        String city = address.getLocality();
        // Null detect because it can happen sometimes.
        result[0] = country != null ? country : "";
        result[1] = state != null ? state : "";
        result[2] = city != null ? city : "";
        return result;
    }

    @WorkerThread
    public static Address getLocationAddress(final Context c, final Locale l, final double lat, final double lon)
            throws IOException {
        // Returns null when the geocoder is unavailable or finds nothing. IOException from the
        // lookup is passed on to the caller.
        List<Address> addressList = getLocationAddresses(c, l, lat, lon, 1);//Only get top 1
        if (addressList == null || addressList.isEmpty()) {
            Dog.d("UTIL", DogFood.msg("Address is null or empty."));
            return null;
        }
        return addressList.get(0);
    }

    /**
     * This will retrieve a list of address from lat and lon
     * @param c application context
     * @param l wanted locale of the address
     * @param lat latitude
     * @param lon longitude
     * @param maxResult Upper limit of result list
     * @return List of Address object or null if failed.
     */
    @WorkerThread
    public static List<Address> getLocationAddresses(final Context c,
            final Locale l, final double lat, final double lon, final int maxResult) throws IOException {
        if (!availableGeocoder(c)) {
            return null;
        }
        Geocoder geocoder = new Geocoder(c, l);
        DogTicker ticker = new DogTicker();
        List<Address> addressList = geocoder.getFromLocation(lat, lon, maxResult);
        Dog.d("UTIL", DogFood.msg("Geocoder#getFromLocation Finished. %s", ticker));
        return addressList;
    }

    /**
     * The checks run in this order and the first failing one decides. The disclaimer check is
     * skipped for pre-installed builds, and CTA support blocks all lookups.
     */
    public static boolean availableGeocoder(final Context c) {
        if (!LegalDisclaimerActivity.isDisclaimerAccepted(c)) {
            if (!SystemUtil.isThisAppPreInstalled(c)) {
                Dog.d("UTIL", DogFood.msg("User does not allow to connect with network."));
                return false;
            }
        }

        if (SystemUtil.isCtaSupported(c)) {
            Dog.d("UTIL", DogFood.msg("CTA does not allow to access data."));
            return false;
        }

        if (!NetworkUtils.isNetworkConnected(c)) {
            Dog.d("UTIL", DogFood.msg("Network is not connected."));
            return false;
        }

        if (!Geocoder.isPresent()) {
            Dog.d("UTIL", DogFood.msg("LocationManagerService is not available."));
            return false;
        }
        return true;
    }

 /**
     * Obtain location information from MediaStore, or from Exif / metadata on versions after Pie.
     * @param context Context
     * @param contentUri Uri
     * @return latitude and longitude, or null for failure.
     */
    public static double[] getLocationFromMediaDB(
            @NonNull final Context context, @NonNull final String contentUri) {
        // Up to P the MediaStore location columns are read; later versions read the file's Exif or
        // container metadata instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            return getLocationFromMediaDB(context, Uri.parse(contentUri));
        } else {
            return getLocationFromExifOrMetadata(context, Uri.parse(contentUri));
        }
    }

    /**
     * Helper class for get longitude and latitude from the file Uri
     * @param context Context.
     * @param contentUri Uri.
     * @return Return an array of double containing latitude and longitude, or null for failure.
     */
    public synchronized static double[] getLocationFromMediaDB(
            @NonNull final Context context, @NonNull final Uri contentUri) {
        Cursor c = null;
        double[] latlon = null;
        try {
            c = MediaStore.Video.query(context.getContentResolver(),
                    contentUri, null);
            if (c == null) {
                return null;
            }
            if (c.moveToNext()) {
                final int latIdx = c.getColumnIndex(MediaStore.Video.VideoColumns.LATITUDE);
                final int lonIdx = c.getColumnIndex(MediaStore.Video.VideoColumns.LONGITUDE);
                final double lat = c.getDouble(latIdx);
                final double lon = c.getDouble(lonIdx);
                latlon = new double[]{lat, lon};
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return latlon;
    }

    /**
     * Helper class for get longitude and latitude from the exif or metadata
     * @param context Context.
     * @param contentUri Uri.
     * @return Return an array of double containing latitude and longitude, or null for failure.
     */
    public synchronized static double[] getLocationFromExifOrMetadata(
            @NonNull final Context context, @NonNull final Uri contentUri) {
        Cursor c = null;
        double[] latlon = null;
        // These stay 0 when the file has no location tag, so "no location" is reported as {0, 0},
        // not null. A MIME type that is neither image nor video also yields {0, 0}.
        float[] latLong = new float[2];
        latLong[0] = 0f;
        latLong[1] = 0f;
        try {
            c = MediaStore.Video.query(context.getContentResolver(),
                    contentUri, null);
            if (c == null) {
                return null;
            }
            if (c.moveToNext()) {
                final int dataIdx = c.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                final int mimeTypeIdx = c.getColumnIndex(MediaStore.Video.VideoColumns.MIME_TYPE);
                final String path = c.getString(dataIdx);
                final String mimeType = c.getString(mimeTypeIdx);
                if (path.isEmpty()) {
                    // No file to read; report the default location.
                    return new double[] { latLong[0], latLong[1] };
                }
                if (mimeType.contains("image")) {
                    ExifInterface exif;
                    try {
                        exif = new ExifInterface(path);
                        // On a missing tag getLatLong leaves the array untouched, keeping the zero
                        // default.
                        exif.getLatLong(latLong);
                    } catch (IOException e) {
                        Dog.d("UTIL", DogFood.msg("IOException occurred:" + e.getMessage()));
                        // A read failure returns null, which is different from the {0, 0} returned
                        // when there is no tag.
                        return latlon;
                    }
                } else if (mimeType.contains("video")) {
                    MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                    String metaDataLatLong = "";
                    int splitLatLong = 0;
                    try {
                        mmr.setDataSource(context, Uri.parse(path));
                        metaDataLatLong = mmr.extractMetadata(
                                MediaMetadataRetriever.METADATA_KEY_LOCATION);
                        if (metaDataLatLong != null) {
                            // Location metaData string contain lat and lon,
                            // e.g. +DD.DDDD-DDD.DDDD/
                            metaDataLatLong = metaDataLatLong.replace("/", "");
                            // An altitude may follow as a third signed part, as in
                            // +DD.DDDD-DDD.DDDD+AAA.AAA/; it is dropped first.
                            metaDataLatLong = metaDataLatLong.replaceFirst(
                                    "^([+-]?[0-9.]+[+-][0-9.]+)[+-].*$", "$1");
                            // Example: "+12.5-034.25" has its last "+" at index 0, so the split
                            // falls back to the last "-" at index 5, giving lat +12.5 and lon
                            // -034.25. With "-12.5+034.25" the "+" at index 5 is used directly.
                            splitLatLong = metaDataLatLong.lastIndexOf("+");
                            if (splitLatLong <= 0) {
                                splitLatLong = metaDataLatLong.lastIndexOf("-");
                            }
                            latLong[0] = Float
                                    .parseFloat(metaDataLatLong.substring(0, splitLatLong));
                            latLong[1] = Float
                                    .parseFloat(metaDataLatLong.substring(splitLatLong));
                        }
                    } catch (Exception e) {
                        Dog.d("UTIL", DogFood.msg("Exception occurred." + e.getMessage()));
                        return latlon;
                    }
                    finally {
                        try {
                            mmr.release();
                        } catch (IOException e) {
                            Dog.d("UTIL", DogFood.msg("Exception occurred." + e.getMessage()));
                        }
                    }
                }
                latlon = new double[] { latLong[0], latLong[1] };
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return latlon;
    }
}
