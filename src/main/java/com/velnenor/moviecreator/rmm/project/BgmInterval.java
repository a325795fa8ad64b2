/*
 * Represents a background music track on the timeline: a URI plus a cut start that picks where in
 * the audio file playback begins. For rendering, createInputSource trims the file to the range
 * from cut start to cut start plus duration and attaches audio effects, adding a fade-in for user
 * music that starts at time zero. Content size and hash come from the URI through the content
 * resolver. queryContentSize looks for external audio files whose size equals the stored size.
 * Parcel and database writes add the cut start and URI after the shared values.
 */
package com.velnenor.moviecreator.rmm.project;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import com.velnenor.moviecreator.rmm.effects.AudioEffect;
import com.velnenor.moviecreator.rmm.inputsource.AudioInputSource;
import com.velnenor.moviecreator.rmm.interval.IntervalBoundary;
import com.velnenor.moviecreator.rmm.interval.impl.TrimInterval;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BgmInterval extends ProjectIntervalBase<BgmInterval, ResolvableAudioEffect>
        implements InputSourceCreator<AudioInputSource> {

    /**
     * Length in ms of the fade-in added for custom music that starts at time zero.
     */
    private static final int FADE_DURATION = 1000;

    private static final String[] PROJECTION_AUDIO_SIZE = new String[] {
            MediaStore.MediaColumns.SIZE
    };

    /**
     * Offset in ms into the audio file where playback begins; setCutStartMs can change it after
     * construction.
     */
    private int mCutStartMs;
    private final String mUri;

    /**
     * Constructs a BgmInterval with default
     * databaseId and default contentHash and zero contentSize.
     * @param durationMs The duration in ms
     * @param startTimeMs The startTimeMs value
     * @param cutStartMs The cut start value
     * @param uri The uri for the bgm
     */
    public BgmInterval(int durationMs, int startTimeMs, int cutStartMs, String uri) {
        this(-1L, durationMs, startTimeMs, cutStartMs, uri, "", 0L);
    }

    public BgmInterval(long databaseId, int durationMs, int startTimeMs,
            int cutStartMs, String uri, String hash, long size) {
        super(startTimeMs, durationMs, databaseId, hash, size);
        this.mCutStartMs = cutStartMs;
        this.mUri = uri;
    }

    public String getUri() {
        return mUri;
    }

    public int getCutStartMs() {
        return this.mCutStartMs;
    }

    public void setCutStartMs(int cutStartMs) {
        mCutStartMs = cutStartMs;
    }

    @Override
    int deleteFromDatabase(long projectDatabaseId, Context context) {
        return doDeleteFromDatabase(projectDatabaseId, context);
    }

    @Override
    String generateHash(Context context) {
        return HashGenerator.generateMd5(context, mUri);
    }

    @Override
    long getContentSize(Context context) {
        long contentSize =  0L;
        // URIs under the asset prefix skip the lookup and report size 0.
        if (!mUri.startsWith("file:///android_asset/")) {
            Cursor cursor = context.getContentResolver().query(Uri.parse(mUri),
                    PROJECTION_AUDIO_SIZE, null, null, null);
            if (cursor != null) {
                int sizeIndex = cursor.getColumnIndex(MediaStore.MediaColumns.SIZE);
                // If several rows come back, the last row's size wins; no rows, or a null cursor,
                // leave 0.
                while (cursor.moveToNext()) {
                    contentSize = cursor.getLong(sizeIndex);
                }
                cursor.close();
            }
        }
        return contentSize;
    }

    @Override
    Set<QueryContentSizeResult> queryContentSize(Context context) {
        Set<QueryContentSizeResult> result = new HashSet<QueryContentSizeResult>();
        ContentResolver contentResolver = context.getContentResolver();
        // Matches media by exact byte size equal to mSize, so any external audio file of that size
        // becomes a candidate.
        String selection = MediaStore.MediaColumns.SIZE + "=" + mSize;

        Cursor cursor = contentResolver.query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                int idColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                int dataIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                // Each match yields its content URI, built from the _ID, together with its DATA
                // path.
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(idColumnIndex);
                    Uri uri = ContentUris.withAppendedId(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                    String data = cursor.getString(dataIndex);
                    result.add(new QueryContentSizeResult(uri.toString(), data));
                }
            }
            cursor.close();
        }

        return result;
    }

    @Override
    public BgmInterval deepCopy() {
        // Copies only duration, start, cut start and URI: the copy has database id -1, an empty
        // hash, size 0 and none of this interval's effects.
        return new BgmInterval(mDurationMs, this.getStartTimeMs(), mCutStartMs, mUri);
    }

    @Override
    ContentValues createContentValues() {
        ContentValues values = new ContentValues();
        putCommonValues(values, ProjectIntervalColumns.ProjectIntervalType.BGM);
        values.put("uri", mUri);
        values.put("cut_start", mCutStartMs);
        return values;
    }

    @Override
    public void writeToParcel(Parcel p, int flags) {
        // The field order after the base data must match the Parcel constructor: cut start, then
        // URI.
        super.writeToParcel(p, flags);
        p.writeInt(mCutStartMs);
        p.writeString(mUri);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<BgmInterval> CREATOR = new Parcelable.Creator<BgmInterval>() {
        @Override
        public BgmInterval createFromParcel(Parcel src) {
            return new BgmInterval(src);
        }
        @Override
        public BgmInterval[] newArray(int size) {
            return new BgmInterval[size];
        }
    };

    protected BgmInterval(Parcel src) {
        super(src);
        // Reads the cut start and URI in the order writeToParcel wrote them.
        mCutStartMs = src.readInt();
        mUri = src.readString();
    }

    public void addEffect(int startTimeMs, int durationMs, ResolvableAudioEffect audioEffect) {
        Effect<ResolvableAudioEffect> effect = new Effect<ResolvableAudioEffect>(startTimeMs,
                durationMs, audioEffect);

        this.addEffect(effect);
    }

    @Override
    public AudioInputSource createInputSource(Context context, int inputIndex) {
        // Trim bounds are microseconds of audio time: a cut start of 5000 and duration of 30000
        // give 5,000,000 to 35,000,000.
        TrimInterval trimInterval = new TrimInterval(getCutStartMs() * (long) 1000,
                IntervalBoundary.Type.AUDIO_TIME,
                (getCutStartMs() + mDurationMs) * (long) 1000,
                IntervalBoundary.Type.AUDIO_TIME);
        AudioInputSource audioInputSource = new AudioInputSource(
                context, Uri.parse(getUri()), trimInterval);

        List<Effect<ResolvableAudioEffect>> audioEffects = effects();
        // The fade-in is added only when the track starts at 0 and the URI is not under the asset
        // prefix or the app's files dir music or themes/music folders; it goes into the list
        // returned by effects().
        if (getStartTimeMs() == 0 &&
                !getUri().startsWith("file:///android_asset/") &&
                !getUri().startsWith(context.getFilesDir() + "/music/") &&
                !getUri().startsWith(context.getFilesDir() + "/themes/music/")) {
            // Add fade in when starting at time 0 for custom music
            audioEffects.add(new Effect<ResolvableAudioEffect>(0,
                    FADE_DURATION, new ResolvableAudioEffect(AudioEffect.FADE_IN)));
        }
        for (Effect<ResolvableAudioEffect> audioEffect :  audioEffects) {
            // Long multiplication keeps microsecond values from overflowing int.
            long startTimeUs = audioEffect.startTimeMs * (long) 1000.0;
            long durationUs = audioEffect.durationMs * (long) 1000.0;

            audioInputSource.addEffector(startTimeUs, durationUs,
                    audioEffect.effectType.getAudioEffect());
        }

        return audioInputSource;
    }

}
