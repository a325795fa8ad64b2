package com.velnenor.moviecreator.rmm.util;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.velnenor.moviecreator.rmm.contentpicker.ContentsPickerActivity;

/**
 * Intents that let the user pick or capture photos and videos.
 */
public class ActionPickUtil {

    /**
     * The types of the photos and videos a highlight can hold.
     */
    private static final String[] PHOTO_AND_VIDEO_MIME_TYPES = {
            "image/jpeg", "image/png", "video/mp4"
    };

    private ActionPickUtil() {
    }

    /**
     * The app's own picker of photos and videos. Several may be picked unless the caller puts
     * {@link Intent#EXTRA_ALLOW_MULTIPLE} false; the result holds one pick in its data, several
     * in its ClipData.
     */
    public static Intent getPhotosAndVideosPickerIntent(Context context) {
        return getPhotosAndVideosPickerIntent().setClass(context, ContentsPickerActivity.class);
    }

    /**
     * A picker of photos and videos, chosen by the system.
     */
    public static Intent getPhotosAndVideosPickerIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT)
                .setType("*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, PHOTO_AND_VIDEO_MIME_TYPES)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
    }

    public static Intent getPhotoPickerIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
    }

    public static Intent getVideoPickerIntent() {
        return new Intent(Intent.ACTION_GET_CONTENT).setType("video/*");
    }

    public static Intent getPhotoCapturePickerIntent() {
        return new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    }

    public static Intent getVideoCapturePickerIntent() {
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    public static boolean canLaunchPhotoAndVideoPicker(Context context) {
        return canLaunch(context, getPhotosAndVideosPickerIntent());
    }

    public static boolean canLaunchPhotoPicker(Context context) {
        return canLaunch(context, getPhotoPickerIntent());
    }

    public static boolean canLaunchVideoPicker(Context context) {
        return canLaunch(context, getVideoPickerIntent());
    }

    public static boolean canLaunchPhotoCapturePicker(Context context) {
        return canLaunch(context, getPhotoCapturePickerIntent());
    }

    public static boolean canLaunchVideoCapturePicker(Context context) {
        return canLaunch(context, getVideoCapturePickerIntent());
    }

    private static boolean canLaunch(Context context, Intent intent) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }
}
