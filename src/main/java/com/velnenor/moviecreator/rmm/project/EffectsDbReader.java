/*
 * Loads the stored effects of one interval and turns them into typed Effect objects through a
 * project factory. Each load parses the interval id from the URI, queries the effects URI for rows
 * with that interval_id, and passes each row's start, duration, name and extra to the factory
 * method for the main track, the overlay track or background music. Background music keeps only
 * rows whose name matches an AudioEffect constant. A null cursor yields an empty list, and each
 * cursor is closed after its rows are read.
 */
package com.velnenor.moviecreator.rmm.project;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.velnenor.moviecreator.rmm.effects.AudioEffect;

import java.util.ArrayList;
import java.util.List;

/**
 * Internal class to read the effect table.
 *
 */
class EffectsDbReader<MEffect extends Effect.EffectResolver, OEffect extends Effect.EffectResolver,
        BEffect extends Effect.EffectResolver,
        ProjFactory extends ProjectFactory<?, ?, ?, ?, MEffect, OEffect, BEffect>> {

    List<Effect<MEffect>> loadMainTrackEffects(Uri intervalUri, Context context,
            ProjFactory factory) {
        List<Effect<MEffect>> result = new ArrayList<Effect<MEffect>>();
        Cursor cursor = getCursor(intervalUri, context);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.add(factory.createMainTrackEffect(getStartTimeMs(cursor),
                        getDurationMs(cursor), getEffectName(cursor), getEffectExtra(cursor)));
            }
            cursor.close();
        }
        return result;
    }

    List<Effect<OEffect>> loadOverlayTrackEffects(Uri intervalUri, Context context,
            ProjFactory factory) {
        List<Effect<OEffect>> result = new ArrayList<Effect<OEffect>>();
        Cursor cursor = getCursor(intervalUri, context);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                result.add(factory.createOverlayTrackEffect(getStartTimeMs(cursor),
                        getDurationMs(cursor), getEffectName(cursor), getEffectExtra(cursor)));
            }
            cursor.close();
        }
        return result;
    }

    List<Effect<BEffect>> loadBgmEffects(Uri intervalUri, Context context, ProjFactory factory) {
        List<Effect<BEffect>> result = new ArrayList<Effect<BEffect>>();
        Cursor cursor = getCursor(intervalUri, context);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int startTimeMs = getStartTimeMs(cursor);
                int durationMs = getDurationMs(cursor);
                String effectName = getEffectName(cursor);
                // Rows whose name isn't an AudioEffect constant are skipped rather than handed to
                // the factory.
                if (isAudioEffectName(effectName)) {
                    result.add(factory.createBgmEffect(startTimeMs, durationMs, effectName,
                            getEffectExtra(cursor)));
                }
            }
            cursor.close();
        }
        return result;
    }

    private static boolean isAudioEffectName(String effectName) {
        // Compares against name(), the constant identifier, so matching is exact and
        // case-sensitive.
        for (AudioEffect effect : AudioEffect.values()) {
            if (effect.name().equals(effectName)) {
                return true;
            }
        }
        return false;
    }

    private Cursor getCursor(Uri uri, Context context) {
        // The interval URI must end in a numeric id, which is then placed straight into the
        // selection string.
        long id = Long.parseLong(uri.getLastPathSegment());
        String selection = EffectsColumns.INTERVAL_ID + " = " + id;
        Uri contentUri = ProjectProvider.getEffectUri(uri);
        ContentResolver contentResolver = context.getContentResolver();
        return contentResolver.query(contentUri, null, selection, null, null);
    }

    // helper methods
    private String getEffectName(Cursor cursor) {
        // The column index is looked up on every call, so once per field per row.
        int index = cursor.getColumnIndex(EffectsColumns.EFFECT_NAME);
        return cursor.getString(index);
    }

    private String getEffectExtra(Cursor cursor) {
        int index = cursor.getColumnIndex(EffectsColumns.EXTRA);
        return cursor.getString(index);
    }

    private int getDurationMs(Cursor cursor) {
        int index = cursor.getColumnIndex(EffectsColumns.DURATION);
        return cursor.getInt(index);
    }

    private int getStartTimeMs(Cursor cursor) {
        int index = cursor.getColumnIndex(EffectsColumns.START);
        return cursor.getInt(index);
    }
}
