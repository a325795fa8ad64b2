/*
 * Checks the image and video metadata getters on three sources. For content uris, fields come from
 * the rows that TestMediaStore installs. For a file uri, size comes from the JPEG header and
 * orientation from its EXIF tag. Without storage read permission, a photo uri yields null.
 */
package com.velnenor.moviecreator.rmm.meta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.velnenor.moviecreator.rmm.meta.image.ImageMeta;
import com.velnenor.moviecreator.rmm.meta.image.ImageMetaGetterUtils;
import com.velnenor.moviecreator.rmm.meta.video.VideoMeta;
import com.velnenor.moviecreator.rmm.meta.video.VideoMetaGetterUtils;
import com.velnenor.moviecreator.rmm.testing.TestMediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MetaGetterTest {

    private final Application mContext = RuntimeEnvironment.getApplication();

    @Test
    public void metaOfPhotosAndVideosComesFromTheirMediaStoreRows() {
        // install puts a fake media store in place; add returns the content uri of each row it
        // writes, with its file path and mime type.
        TestMediaStore store = TestMediaStore.install();
        ContentValues photoRow = new ContentValues();
        photoRow.put("width", 4000);
        photoRow.put("height", 3000);
        // Epoch milliseconds, compared unchanged with dateTaken below.
        photoRow.put("datetaken", 1700000000000L);
        // Orientation in degrees, expected back as 90.
        photoRow.put("orientation", 90);
        Uri photo = store.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new File("/sdcard/DCIM/a.jpg"), "image/jpeg", photoRow);
        ContentValues videoRow = new ContentValues();
        videoRow.put("width", 1920);
        videoRow.put("height", 1080);
        videoRow.put("datetaken", 1700000100000L);
        // Length in milliseconds, expected as durationMs.
        videoRow.put("duration", 12500);
        Uri video = store.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new File("/sdcard/DCIM/b.mp4"), "video/mp4", videoRow);

        ImageMeta image = ImageMetaGetterUtils.getImageMeta(mContext, photo);
        VideoMeta movie = VideoMetaGetterUtils.getVideoMeta(mContext, video);

        // The meta keeps the uri as a string, so it is compared with the uri's text.
        assertEquals(photo.toString(), image.uri);
        assertEquals(4000, image.width);
        assertEquals(3000, image.height);
        assertEquals(90, image.orientation);
        assertEquals(1700000000000L, image.dateTaken);
        assertEquals("/sdcard/DCIM/a.jpg", image.path);
        assertEquals(video.toString(), movie.uri);
        assertEquals(12500, movie.durationMs);
        assertEquals(1920, movie.width);
        assertEquals("/sdcard/DCIM/b.mp4", movie.path);
    }

    @Test
    public void metaOfAPhotoFileComesFromItsHeaderAndExif() throws Exception {
        File file = new File(mContext.getCacheDir(), "c.jpg");
        // A real 40 by 30 JPEG is written so the getter has a header to read the size from.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(file.getPath());
        // The EXIF tag holds the ROTATE_270 code, not degrees; the assert on orientation expects
        // 270, so the getter turns the code into degrees.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                String.valueOf(ExifInterface.ORIENTATION_ROTATE_270));
        exif.saveAttributes();
        // Granted here because the next test shows the getter returns null without it.
        shadowOf(mContext).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        ImageMeta image = ImageMetaGetterUtils.getImageMeta(mContext, Uri.fromFile(file));

        assertEquals(40, image.width);
        assertEquals(30, image.height);
        assertEquals(270, image.orientation);
        assertEquals(file.getPath(), image.path);
    }

    @Test
    public void photoMetaNeedsTheStoragePermission() {
        Uri photo = TestMediaStore.install().add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new File("/sdcard/DCIM/a.jpg"), "image/jpeg", new ContentValues());
        shadowOf(mContext).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // Null even though the row exists, because the permission was denied just above.
        assertNull(ImageMetaGetterUtils.getImageMeta(mContext, photo));
    }
}
