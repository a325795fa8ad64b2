/*
 * Exercises the project database through its provider and helpers. A full project is written and
 * read back field by field, unused private content files are cleaned from disk, and an insert
 * under an unknown path is refused. Each test builds its data with WritableProject and the
 * interval classes and stores it with insertToDatabase. It then checks the result through
 * WritableProjectDbReader, the file system or the content resolver.
 */
package com.velnenor.moviecreator.rmm.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.effects.AudioEffect;
import com.velnenor.moviecreator.rmm.effects.VisualEffectBundle;
import com.velnenor.moviecreator.rmm.renderer.DecorationType;
import com.velnenor.moviecreator.rmm.renderer.TextRendererInfo;
import com.velnenor.moviecreator.rmm.renderer.TextType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProjectProviderTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void projectWithPhotoVideoTextAndMusicReadsBackAsStored() {
        WritableProject project = new WritableProject("Summer", "2026", 1000L,
                Orientation.PORTRAIT, "", "local", "");
        PhotoInterval photo = new PhotoInterval(0, 3000,
                "content://media/external/images/media/1", "/sdcard/a.jpg", "local", "");
        // The effect covers the photo's whole 0 to 3000 ms span; reading it back checks that the
        // bundle's name, HAPPY, is stored and restored.
        photo.addEffect(0, 3000, new ResolvableVisualEffectBundle(
                VisualEffectBundle.Factory.createFromName("HAPPY", null)));
        VideoInterval video = new VideoInterval(3000, 2000,
                "content://media/external/video/media/2", "/sdcard/b.mp4", 500, "local", "", true);
        // The first number is the duration and the second the start, so this title spans 0 to 5000
        // ms: the photo's 3000 ms plus the video's 2000 ms.
        TextInterval title = new TextInterval(5000, 0, "Summer",
                new TextRendererInfo(DecorationType.NONE, TextType.DT_01_TITLE, Color.WHITE),
                Orientation.PORTRAIT);
        // The first number is the duration, 5000 ms, and the third the cut start, 1200 ms; both
        // are asserted after the read.
        BgmInterval music = new BgmInterval(5000, 0, 1200,
                "content://media/external/audio/media/3");
        // The fade-out starts at 4000 ms and lasts 1000 ms, ending where the 5000 ms of music end.
        music.addEffect(4000, 1000, new ResolvableAudioEffect(AudioEffect.FADE_OUT));
        project.addMainTrackInterval(photo);
        project.addMainTrackInterval(video);
        project.addOverlayTrackInterval(title);
        project.addBgmInterval(music);

        long id = project.insertToDatabase(mContext);
        Project<VisualIntervalBase, VisualIntervalBase, BgmInterval> read =
                new WritableProjectDbReader().getProject(id, mContext, true);

        assertEquals("Summer", read.title());
        assertEquals("2026", read.subTitle());
        assertEquals(Orientation.PORTRAIT, read.orientation());
        List<VisualIntervalBase> main = read.mainTrackIntervals();
        assertEquals(2, main.size());
        PhotoInterval readPhoto = (PhotoInterval) main.get(0);
        assertEquals(photo.contentUri, readPhoto.contentUri);
        assertEquals(3000, readPhoto.getDurationMs());
        assertEquals("HAPPY", readPhoto.effects().get(0).effectType.getEffectName());
        VideoInterval readVideo = (VideoInterval) main.get(1);
        assertEquals(3000, readVideo.getStartTimeMs());
        assertEquals(2000, readVideo.getDurationMs());
        // cutStartMs is the 500 passed to the constructor, and isSoundEnable is its final true.
        assertEquals(500, readVideo.cutStartMs());
        assertTrue(readVideo.isSoundEnable());
        TextInterval readTitle = (TextInterval) read.overlayTrackIntervals().get(0);
        assertEquals("Summer", readTitle.getText());
        assertEquals(0, readTitle.getStartTimeMs());
        assertEquals(5000, readTitle.getDurationMs());
        assertEquals(TextType.DT_01_TITLE, readTitle.getTextRenderInfo().getTextType());
        BgmInterval readMusic = read.bgmIntervals().get(0);
        assertEquals(music.getUri(), readMusic.getUri());
        assertEquals(5000, readMusic.getDurationMs());
        assertEquals(1200, readMusic.getCutStartMs());
        assertEquals(1, readMusic.effects().size());
        assertEquals("FADE_OUT", readMusic.effects().get(0).effectType.getEffectName());
        assertEquals(4000, readMusic.effects().get(0).startTimeMs);
    }

    @Test
    public void cleaningRemovesTheContentsThatNoIntervalUses() throws Exception {
        File used = new File(mContext.getCacheDir(), "used.jpg");
        File unused = new File(mContext.getCacheDir(), "unused.jpg");
        // createNewFile returns false for a file that already exists, so this also demands that
        // both files are new; with &&, a failure on the first skips creating the second.
        assertTrue(used.createNewFile() && unused.createNewFile());
        WritableProject project = new WritableProject("Summer", "", 0L, Orientation.LANDSCAPE,
                "", "facebook_photo", "");
        project.addMainTrackInterval(new PhotoInterval(0, 3000, Uri.fromFile(used).toString(),
                used.getPath(), "facebook_photo", ""));
        project.insertToDatabase(mContext);
        // Both paths are registered as private contents, but only the first is referenced by an
        // interval of the stored project.
        PrivateContentsDbAccessor.addContents(mContext,
                new ArrayList<>(Arrays.asList(used.getPath(), unused.getPath())));

        PrivateContentsDbAccessor.cleanUnusedContents(mContext);

        assertTrue(used.exists());
        assertFalse(unused.exists());
    }

    @Test
    public void insertUnderAnUnknownUriStoresNothing() {
        ContentValues values = new ContentValues();
        values.put("title", "Summer");

        // An unmatched path under the provider's authority must yield null rather than a new row
        // URI.
        assertNull(mContext.getContentResolver().insert(
                Uri.parse("content://" + ProjectProvider.AUTHORITY + "/albums"), values));
    }
}
