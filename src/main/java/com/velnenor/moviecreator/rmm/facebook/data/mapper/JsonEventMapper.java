/*
 * Converts a JSON response into a list of objects of a caller-given class, using Gson with a fixed
 * date pattern. If the object holds a "data" array, each element of that array becomes one entry;
 * otherwise the whole object is mapped as a single entry. A null input gives an empty list.
 */
package com.velnenor.moviecreator.rmm.facebook.data.mapper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonEventMapper {

    /**
     * Pattern handed to Gson so that Date fields parse with a numeric zone offset such as +0000.
     */
    private static final String FACEBOOK_JSON_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    public static <T> List<T> mappingToEventEntity(JSONObject jsonObject, Class<T> clazz) {
        List<T> list = new ArrayList<T>();
        if (jsonObject == null) {
            return list;
        }

        GsonBuilder builder = new GsonBuilder();
        builder.setDateFormat(FACEBOOK_JSON_DATE_FORMAT);
        Gson gson = builder.create();

        JSONArray jsonArray = jsonObject.optJSONArray("data");
        if (jsonArray != null) {
            for (int k = 0; k < jsonArray.length(); k++) {
                // An element that is not a JSON object is logged and skipped, so the list can be
                // shorter than the array.
                JSONObject json = null;
                try {
                    json = jsonArray.getJSONObject(k);
                } catch (JSONException e) {
                    Dog.w("  FB", DogFood.msg("Parse failed."), e);
                }
                if (json != null) {
                    T t = gson.fromJson(json.toString(), clazz);
                    list.add(t);
                }
            }
        } else {
            // No "data" array: the object itself is a single entity
            T t = gson.fromJson(jsonObject.toString(), clazz);
            list.add(t);
        }
        return list;
    }
}
