/*
 * Static file helpers for writing a bitmap as a JPEG, creating and recursively deleting paths,
 * measuring usable space, reading and writing UTF-8 text from files or the app's assets, checking
 * whether an asset exists, and passing paths to MediaScannerHelper. createJpegFile ties several of
 * them together: checkDirectoryAndFile rejects an existing target and makes parent directories,
 * getAvailableStorageSize checks space, and deleteFile removes a partial file after a failed
 * write. Most public helpers report I/O failure through a return value or a log entry;
 * createJpegFile throws IOException instead.
 */
package com.velnenor.moviecreator.rmm.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.logdog.Dog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtil {
    /**
     * Writes the bitmap as a JPEG at quality 80 to a new file. Throws IOException if the file
     * already exists, the parent directory can't be made, free space is short, or the bitmap
     * can't be compressed.
     */
    public static void createJpegFile(Bitmap bitmap, String pathname) throws IOException {
        // Fails early if the target exists and creates missing parent directories, so the space
        // check below measures a real directory.
        checkDirectoryAndFile(pathname);

        // Require twice the bitmap's byte size as free space.
        long minStorageSize = 2L * bitmap.getRowBytes() * bitmap.getHeight();
        String pathnameParent = new File(pathname).getParent();
        // For a 1000x500 ARGB_8888 bitmap, rowBytes is 4000, so 2 * 4000 * 500 = 4,000,000 bytes
        // must be usable in the parent directory.
        if (getAvailableStorageSize(pathnameParent) < minStorageSize) {
            throw new IOException("not enough available space");
        }

        FileOutputStream out = null;
        boolean success = false;
        Bitmap jpegBitmap;
        // ARGB_8888 bitmaps are converted to RGB_565 before encoding.
        if (bitmap.getConfig() == Bitmap.Config.ARGB_8888) {
            // The converted copy is owned by this method and recycled after writing; the caller's
            // bitmap is left unrecycled.
            jpegBitmap = bitmap.copy(Bitmap.Config.RGB_565, false);
        } else {
            jpegBitmap = bitmap;
        }

        try {
            out = new FileOutputStream(pathname);
            // compress returns false rather than throwing when encoding fails; success also stays
            // false if compress throws, so the finally block deletes the partial file.
            success = jpegBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Dog.e("UTIL", e);
                } finally {
                    // Placed in the inner finally so the partial file is removed even when close
                    // itself throws.
                    if (!success) {
                        deleteFile(pathname);
                    }
                }
            }
        }
        if (jpegBitmap != bitmap) {
            jpegBitmap.recycle();
        }
        // Thrown only after the stream is closed and any copy recycled.
        if (!success) {
            throw new IOException("failed to compress bitmap");
        }
    }

    public static boolean makeDirs(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        // Returns true for any existing path, including an existing regular file, not only a
        // directory.
        return file.mkdirs();
    }

    public static boolean deleteFile(String path) {
        File file = new File(path);
        // Deletes depth first, children before their directory; the first child that can't be
        // deleted stops the walk and returns false, leaving later entries in place. A path that
        // doesn't exist counts as deleted.
        if (file.isFile()) {
            return file.delete();
        } else if (file.isDirectory()) {
            File[] fileArr = file.listFiles();
            // A null listing is reported as success, and the directory itself is left in place.
            if (fileArr == null) {
                return true;
            }
            for (File child : fileArr) {
                if (!deleteFile(child.getPath())) {
                    return false;
                }
            }
            return file.delete();
        }

        return true;
    }

    public static long getAvailableStorageSize(String path) {
        File file = new File(path);
        // Creates the directory if it is missing; if that fails the result is 0, which makes
        // createJpegFile's space check throw.
        if (!file.exists() && !file.mkdirs()) {
            return 0;
        }
        return file.getUsableSpace();
    }

    private static void checkDirectoryAndFile(String pathname) throws IOException {
        File file = new File(pathname);
        if (file.exists()) {
            throw new IOException("already file exist");
        }

        if (!new File(file.getParent()).exists()) {
            if (!makeDirs(file.getParent())) {
                throw new IOException("failed to create directory");
            }
        }
    }

    public static Uri startMediaScanner(Context context, String path) {
        return FileUtil.startMediaScanner(context, path, null);
    }

    private static Uri startMediaScanner(Context context, String path, String mimeType) {
        // Creates a helper for this one call, scans the path with the given mime type, shuts the
        // helper down, and returns the uri it reported.
        MediaScannerHelper msh = new MediaScannerHelper(context);
        Uri uri = msh.scanFile(path, mimeType);
        msh.shutdown();
        return uri;
    }

    public static void startMediaScannerAsync(Context context, String path) {
        String[] filePaths = new String[1];
        filePaths[0] = path;
        MediaScannerHelper.scanFileAsync(context, filePaths, null);
    }

    public static boolean checkFileExists(String path) {
        return new File(path).exists();
    }

    public static String readStringFile(Context context, String uri) {
        if ((uri == null) || (uri.isEmpty())) {
            return null;
        }

        StringBuilder builder = new StringBuilder();
        InputStream is = null;
        try {
            if (uri.startsWith("file:///android_asset/")) {
                int offset = "file:///android_asset/".length();
                String asset = uri.substring(offset);
                is = context.getAssets().open(asset);
            } else {
                is = new FileInputStream(uri);
            }
            int size;
            InputStreamReader reader = new InputStreamReader(is, "UTF-8");
            // Text is decoded as UTF-8 and read in chunks of 1024 characters.
            char[] data = new char[1024];
            while (((size = reader.read(data)) != -1) && (is != null)) {
                if (size > 0) {
                    builder.append(data, 0, size);
                }
            }
        } catch (IOException e) {
            // On a read error the text read so far is still returned, so a missing file gives an
            // empty string; null comes only from a null or empty argument.
            Dog.e("UTIL", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    Dog.e("UTIL", e);
                }
            }
        }
        return builder.toString();
    }

    public static void writeStringFile(String content, String path) {
        // Parent directories are created first, an existing file is overwritten, and write errors
        // are only logged, so callers get no signal of failure.
        FileUtil.makeDirs(new File(path).getParent());
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            out.write(content.getBytes("UTF-8"));
            out.flush();
        } catch (IOException e) {
            Dog.e("UTIL", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Dog.e("UTIL", e);
                }
            }
        }
    }

    /**
     * @param basePath Path of the file to check; anything not starting with
     *                 "file:///android_asset/" yields {@code false}.
     * @return {@code true} if the file exists in the assets,
     *         {@code false} if it's not.
     */
    public static boolean isFileExistsInAssets(Context context, String basePath) {
        if (basePath.startsWith("file:///android_asset/") == false) {
            // not an asset path
            return false;
        }
        String replacedPath = basePath.replaceFirst("file:///android_asset/", "");

        StringBuilder pathBuilder = new StringBuilder(replacedPath);
        StringBuilder basePathBuilder = new StringBuilder(replacedPath);

        // In case of basePath file name is /frame/lively/player/index.html
        // filterBasePath is /frame/lively/player for asset file list.
        // lastSlashindex is index of last '/' for separating file name and path
        // "/frame/lively/player/" is base path and "index.html" is file name
        final String filename;
        final String filterBasePath;
        final int lastSlashIndex = pathBuilder.lastIndexOf("/");
        if (lastSlashIndex == -1) {
            // special case : basePath file name(only)
            filename = replacedPath;
            filterBasePath = "";
        } else {
            filename = pathBuilder.delete(0, lastSlashIndex + 1).toString();
            filterBasePath = basePathBuilder.delete(lastSlashIndex, basePathBuilder.length()).toString();
        }

        AssetManager assets = context.getAssets();
        try {
            // Only entries of that one directory are compared, by exact file name.
            String[] fileList = assets.list(filterBasePath);
            for (String name : fileList) {
                if (name.equals(filename)) {
                    // filename found in assets
                    return true;
                }
            }
        } catch (IOException e) {
            Dog.w("UTIL", "Asset not found.", e);
        }
        return false;
    }
}
