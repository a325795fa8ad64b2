/*
 * Renders an Android Intent as indented JSON, optionally prefixed with a quoted name such as
 * "\"start\": ". toJson adds only the fields that are set and recurses into a selector intent. It
 * turns array and Iterable extras into JSON arrays. If building the JSON throws, toString falls
 * back to the intent's URI form.
 */
package com.velnenor.moviecreator.rmm.logdog;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Array;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DogIntent {
    private final String mName;
    private final Intent mIntent;

    public DogIntent(Intent intent) {
        this(null, intent);
    }

    public DogIntent(String name, Intent intent) {
        // A null or empty name gives no prefix at all.
        mName = TextUtils.isEmpty(name) ? "" : "\"" + name + "\": ";
        mIntent = intent;
    }

    @Override
    public String toString() {
        try {
            // toString(4) indents by four spaces, and the replace undoes org.json's escaping of
            // slashes so URIs and component names stay readable.
            return mIntent != null
                    ? (mName + toJson(mIntent).toString(4).replace("\\/", "/"))
                    : (mName + "null");
        } catch (JSONException e) {
            return mName + mIntent.toUri(0);
        }
    }

    private JSONObject toJson(Intent intent) throws JSONException {
        final JSONObject root = new JSONObject();

        if (intent.getData() != null) {
            root.put("data", intent.getDataString());
        }
        if (intent.getAction() != null) {
            root.put("action", intent.getAction());
        }
        if (intent.getCategories() != null) {
            final JSONArray categories = new JSONArray();

            for (String category : intent.getCategories()) {
                categories.put(category);
            }

            root.put("category", categories);
        }
        if (intent.getType() != null) {
            root.put("type", intent.getType());
        }
        // Flags are only shown when non-zero, in hex: 268435456 becomes "0x10000000".
        if (intent.getFlags() != 0) {
            root.put("flags", "0x" + Integer.toHexString(intent.getFlags()));
        }
        if (intent.getPackage() != null) {
            root.put("package", intent.getPackage());
        }
        if (intent.getComponent() != null) {
            root.put("component", intent.getComponent().flattenToShortString());
        }
        if (intent.getSourceBounds() != null) {
            root.put("sourceBounds", intent.getSourceBounds().flattenToString());
        }

        // getClipData and getSelector exist only from these API levels, so older devices skip
        // those fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (intent.getClipData() != null) {
                root.put("clip", intent.getClipData().getItemCount() + "item(s)");
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            if (intent.getSelector() != null) {
                root.put("selector", toJson(intent.getSelector()));
            }
        }
        if (intent.getExtras() != null) {
            final JSONObject extras = new JSONObject();

            for (String key : intent.getExtras().keySet()) {
                Object obj = intent.getExtras().get(key);
                // Arrays, primitive ones included, are read element by element through reflection
                // so their contents are written out rather than the array object itself.
                if (obj != null && obj.getClass().isArray()) {
                    final JSONArray array = new JSONArray();

                    for (int i = 0, iz = Array.getLength(obj); i < iz; ++i) {
                        array.put(Array.get(obj, i));
                    }
                    obj = array;
                } else if (obj instanceof Iterable) {
                    final JSONArray array = new JSONArray();

                    for (Object elm : (Iterable<?>) obj) {
                        array.put(elm);
                    }
                    obj = array;
                }

                extras.put(key, obj);
            }

            root.put("extras", extras);
        }

        return root;
    }
}
