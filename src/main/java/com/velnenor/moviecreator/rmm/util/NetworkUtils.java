/*
 * Checks the active network that ConnectivityManager reports and logs its type. isNetworkConnected
 * accepts a connected Wi-Fi, Ethernet, mobile, WiMAX or Bluetooth network. isWifiConnection
 * accepts only a connected Wi-Fi network. With no service or no active network, both return false.
 */
package com.velnenor.moviecreator.rmm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;

public class NetworkUtils {
    public static boolean isNetworkConnected(final Context c) {
        NetworkInfo info = getNetworkInfo(c);
        boolean result = false;
        if (info != null && info.isConnected()) {
            // Any type missing from this list, such as TYPE_VPN, falls to default and leaves
            // result false even when connected.
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_ETHERNET:
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_WIMAX:
                case ConnectivityManager.TYPE_BLUETOOTH:
                    result = true;
                    break;

                default:
                    //Other network type is not allowed.
                    break;
            }
        }
        // Logs the outcome on every call, including when no network was found.
        Dog.v("UTIL", DogFood.msg(result));
        return result;
    }

    /**
     * True only for a connected active Wi-Fi network.
     */
    public static boolean isWifiConnection(final Context c) {
        NetworkInfo info = getNetworkInfo(c);
        return info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private static NetworkInfo getNetworkInfo(final Context context) {
        NetworkInfo networkInfo = null;
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager leaves networkInfo null, which both callers treat as not
        // connected.
        if (cm != null) {
            networkInfo = cm.getActiveNetworkInfo();
        }
        if (networkInfo != null) {
            Dog.v("UTIL", DogFood.msg(networkInfo.getTypeName()));
        } else {
            Dog.v("UTIL", DogFood.msg("No active network."));
        }
        return networkInfo;
    }
}
