package com.velnenor.moviecreator.rmm.player;

import android.content.Context;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.project.BgmInterval;
import com.velnenor.moviecreator.rmm.project.Orientation;
import com.velnenor.moviecreator.rmm.project.PhotoInterval;
import com.velnenor.moviecreator.rmm.project.WritableProject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Stores projects the way the app does (WritableProject.insertToDatabase), made of photos that
 * the test writes as PNG files and one music interval under the whole movie.
 */
public final class StoredProjects {

    public static final int PHOTO_MS = 1000;

    private StoredProjects() {
    }

    /**
     * @return the id of a landscape project of the given number of photos, PHOTO_MS each
     */
    public static long store(Context context, int photos) throws IOException {
        File dir = new File(context.getFilesDir(), "photos");
        dir.mkdirs();
        WritableProject project = new WritableProject("Holiday", "2026", 0L,
                Orientation.LANDSCAPE, "", "", "");
        for (int i = 0; i < photos; i++) {
            Uri photo = writePhoto(new File(dir, "photo" + i + ".png"), i);
            project.addMainTrackInterval(new PhotoInterval(i * PHOTO_MS, PHOTO_MS,
                    photo.toString(), photo.toString(), "photo" + i, photo.toString()));
        }
        Uri music = musicUri(context);
        PlaybackDevice.addMusic(context, music, photos * PHOTO_MS);
        project.addBgmInterval(new BgmInterval(photos * PHOTO_MS, 0, 0, music.toString()));
        return project.insertToDatabase(context);
    }

    /**
     * The music file of the stored projects (its samples come from PlaybackDevice.addMusic).
     */
    public static Uri musicUri(Context context) throws IOException {
        File file = new File(context.getFilesDir(), "music.m4a");
        if (!file.exists()) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[16]);
            }
        }
        return Uri.fromFile(file);
    }

    private static Uri writePhoto(File file, int index) throws IOException {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x40 * index % 256, 0x80, 0xC0));
        graphics.fillRect(0, 0, 64, 48);
        graphics.dispose();
        ImageIO.write(image, "png", file);
        return Uri.fromFile(file);
    }
}
