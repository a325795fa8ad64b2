package com.velnenor.moviecreator.rmm.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.support.annotation.NonNull;

import com.velnenor.moviecreator.rmm.highlight.RequestPermissionNotification;
import com.velnenor.moviecreator.rmm.logdog.Dog;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks runtime permissions, and the app's own stored "granted from MC" flags kept in
 * PreferenceDataUtil.
 */
public class PermissionChecker {

    /**
     * Check if the permission is granted or not.
     *
     * @param context     context
     * @param permission  permission
     *
     * @return {@code true} if permission is granted.
     * {@code false} if permission is not granted.
     */
    private static boolean isPermissionGranted(@NonNull Context context, @NonNull String permission) {
        boolean result = true;
        // Before M, permissions are granted at install time, so the result stays true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            result = (context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        }
        return result;
    }

    /**
     * Check if READ_EXTERNAL_STORAGE permission is granted or not
     *
     * @param context   context
     *
     * @return {@code true} if permission is granted.
     * {@code false} if permission is not granted.
     */
    public static boolean isReadExternalStoragePermissionGranted(@NonNull Context context) {
        return isPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Show permission notification if generated when the permission is not granted.
     *
     * @param context  context
     *
     * @return {@code true} when permission notification is generated.
     * {@code false} when permission notification is not generated.
     */
    public static boolean showPermissionNotificationIfNeeded(Context context) {
        boolean permissionNotificationGenerated = false;
        boolean permissionGranted = isReadExternalStoragePermissionGranted(context);
        // This is the flag stored through setPermissionGrantedFromMC. It is false when it was
        // never stored.
        boolean permissionGrantedFromMC =
                isPermissionGrantedFromMC(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Permission Notification is generated only when permissions are not granted.
        if (!permissionGranted && !permissionGrantedFromMC) {
            // The result is true only when requestPermissionNotification returns non-null.
            permissionNotificationGenerated =
                    (null != RequestPermissionNotification.requestPermissionNotification(context));
        }
        return permissionNotificationGenerated;
    }

    /**
     * @param context          context
     * @param permissionString permission string
     *
     * @return true when permission is granted by Movie Creator.
     */
    private static boolean isPermissionGrantedFromMC(Context context, String permissionString) {
        return PreferenceDataUtil.isPermissionGrantedFromMC(context, permissionString);
    }

    /**
     * @param context          context
     * @param permissionString permission string
     * @param isGranted        set true if permission is granted.
     */
    public static void setPermissionGrantedFromMC(Context context,
                                                  String permissionString,
                                                  boolean isGranted) {
        PreferenceDataUtil.setPermissionGrantedFromMC(context, permissionString, isGranted);
    }

    /**
     * Returns one group label resource per resolved permission, in input order. The array can be
     * shorter than permissionNames, since unresolved names are skipped or end the lookup.
     */
    public static int[] getPermissionGroupRes(Context context, String[] permissionNames) {
        List<PermissionGroupInfo> permissionGroupInfos =
                getPermissionGroupInfos(context, permissionNames);
        int[] permissionRes = new int[permissionGroupInfos.size()];
        for (int i = 0; i < permissionGroupInfos.size(); i++) {
            permissionRes[i] = permissionGroupInfos.get(i).labelRes;
        }
        return permissionRes;
    }

    // On Q and later only the storage permissions are resolved, to the storage group
    private static List<PermissionGroupInfo> getPermissionGroupInfos(Context context,
                                                                     String[] permissionNames) {
        PackageManager packageManager = context.getPackageManager();
        List<PermissionGroupInfo> infos = new ArrayList<>();
        try {
            for (String permissionName : permissionNames) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Q and later, read and write storage both map to the STORAGE group, so
                    // passing both gives two identical entries.
                    if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permissionName)
                            || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permissionName)) {
                        infos.add(packageManager.getPermissionGroupInfo(
                                Manifest.permission_group.STORAGE, 0));
                    } else {
                        // Other names add nothing here, and the loop goes on with the next name.
                        Dog.w("UTIL").msg("Unknown permission name (%s).", permissionName).pet();
                    }
                } else {
                    PermissionInfo permissionInfo =
                            packageManager.getPermissionInfo(permissionName, 0);
                    // Before Q, each permission is resolved through its own declared group.
                    infos.add(packageManager.getPermissionGroupInfo(permissionInfo.group, 0));
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Dog.w("UTIL").msg("Unknown permission name (%s).", e.getMessage()).pet();
        }
        return infos;
    }
}
