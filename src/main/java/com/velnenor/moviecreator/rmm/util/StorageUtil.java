package com.velnenor.moviecreator.rmm.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Paths of the removable storages, such as SD cards.
 */
public class StorageUtil {

    private StorageUtil() {
    }

    /**
     * @return the root paths of the removable storages that are mounted, e.g.
     * "/storage/1234-5678".
     */
    public static List<String> getRemovableStoragePaths(Context context) {
        List<String> paths = new ArrayList<>();
        for (File dir : context.getExternalFilesDirs(null)) {
            // A storage that is not mounted gives null.
            if (dir == null || !Environment.isExternalStorageRemovable(dir)) {
                continue;
            }
            // The app's directory is <root>/Android/data/<package>/files.
            String path = dir.getAbsolutePath();
            int index = path.indexOf(File.separator + "Android" + File.separator);
            paths.add(index > 0 ? path.substring(0, index) : path);
        }
        return paths;
    }

    /**
     * @param uuid the uuid of a storage volume, which names its root, e.g. "1234-5678".
     * @return the root path of the removable storage with that uuid, or null if none is mounted.
     */
    public static String getRemovableStoragePathByUuid(Context context, String uuid) {
        for (String path : getRemovableStoragePaths(context)) {
            if (new File(path).getName().equalsIgnoreCase(uuid)) {
                return path;
            }
        }
        return null;
    }
}
