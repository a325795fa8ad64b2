package com.velnenor.moviecreator.rmm.recipe;

import android.content.Context;

import com.velnenor.moviecreator.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers. Every read or parse failure is logged and returned as null rather than thrown.
 */
class RecipeJsonParser {
    private static final String TAG = RecipeJsonParser.class.getSimpleName();
    /**
     * read recipe_info.json from the specified recipeInfoPath and generate a SlotInfo instance
     * @param context context
     * @param recipeInfoPath path to recipe_info.json
     * @return SlotInfo instance which is generated from recipe_info
     */
    static SlotInfo parseRecipeInfo(Context context, String recipeInfoPath) {
        LogUtil.logD(TAG, "recipeInfoPath = " + recipeInfoPath);
        FileInputStream is = null;
        SlotInfo slotInfo = null;
        try {
            is = new FileInputStream(recipeInfoPath);
            // available() is taken as the file length, and the file is read with a single read()
            // into a buffer of that size.
            int size = is.available();

            // Read the entire file into a local byte buffer.
            byte[] buffer = new byte[size];
            int readSize = is.read(buffer);

            String json = "";
            // An empty file leaves json as "", which JSONObject rejects, so null is returned.
            if(readSize > 0) {
                json = new String(buffer, "UTF-8");
            }

            // Parse the data into a slotInfo object
            JSONObject recipeInfo = new JSONObject(json);
            slotInfo = SlotInfo.fromJson(recipeInfo);

        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (JSONException je) {
            je.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return slotInfo;
    }

    /**
     * read recipe_music property from the specified path and generate a RecipeMusicProperty instance
     * @param context
     * @param recipeMusicPropertyPath
     * @return RecipeMusicProperty instance which is generated from recipe_music_property
     */
    static RecipeMusicProperty parseRecipeMusicProperty(Context context, String recipeMusicPropertyPath) {
        LogUtil.logD(TAG, "recipeMusicPropertyPath = " + recipeMusicPropertyPath);
        FileInputStream is = null;
        RecipeMusicProperty musicProperty = null;
        try {
            is = new FileInputStream(recipeMusicPropertyPath);
            int size = is.available();

            // Read the entire file into a local byte buffer.
            byte[] buffer = new byte[size];
            int readSize = is.read(buffer);

            String json = "";
            if(readSize > 0) {
                // The music property file is decoded as US-ASCII, unlike recipe_info, which is
                // decoded as UTF-8.
                json = new String(buffer, "US-ASCII");
            }

            // Parse the data into a RecipeMusicProperty object
            JSONObject musicPropertyJson = new JSONObject(json);
            musicProperty = RecipeMusicProperty.fromJson(musicPropertyJson);

        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (JSONException je) {
            je.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        return musicProperty;
    }

    /**
     * generate a list of ResponseRecipe from HttpEntity
     * @param entity HttpEntity response with the list of ResponseRecipe json data
     * @return list of ResponseRecipe
     */
    static List<ResponseRecipe> parseResponseRecipe(HttpEntity entity) {
        List<ResponseRecipe> responseRecipes = null;
        byte[] byteArray = readResponse(entity);
        String jsonString = null;
        if(byteArray != null) {
            try {
                jsonString = new String(byteArray, "UTF-8");
                // The full response body goes to the error log.
                LogUtil.logE(TAG, "jsonString : " + jsonString);
                // An empty body leaves the result null, the same as a parse failure.
                if(jsonString != null && !jsonString.isEmpty()) {
                    JSONArray jsonArray = new JSONArray(jsonString);
                    responseRecipes = ResponseRecipe.fromJson(jsonArray);
                }
            } catch (UnsupportedEncodingException e) {
                LogUtil.logE(TAG, "UnsupportedEncodingException : " + e);
                e.printStackTrace();
            } catch (JSONException e) {
                LogUtil.logE(TAG, "JSONException : " + e);
                e.printStackTrace();
            }
        }
        return responseRecipes;
    }

    /**
     * read http entity as byte array
     * @param entity entity to read
     * @return byte array of httpResponse, or null on read error
     */
    private static byte[] readResponse(HttpEntity entity) {
        InputStream in = null;
        ByteArrayOutputStream os = null;
        byte[] bs = null;
        try {
            // Cast to int. getContentLength() returns a negative value when the length is unknown.
            int size= (int) entity.getContentLength();
            in  = entity.getContent();
            if(in != null) {
                // content length is negative when unknown
                os = new ByteArrayOutputStream(size > 0 ? size : 1024);
                byte[] bytes=new byte[1024];
                int s;
                // Reads until end of stream (-1). A read that returns 0 bytes adds nothing and the
                // loop goes on.
                do {
                    s = in.read(bytes,0,1024);
                    if(s > 0){
                        os.write(bytes,0,s);
                    }
                } while (s != -1);
                // bs is set only after the full stream has been read, so an IOException partway
                // through returns null, not partial data.
                bs = os.toByteArray();
            }
        } catch(IOException e){
            // read failed; null is returned
        } finally {
            // Close errors are ignored so they do not replace the bytes already read.
            if(in != null){
                try {
                    in.close();
                } catch (Exception ignore) {}
            }
            if(os != null) {
                try {
                    os.close();
                } catch (Exception ignore) {}
            }
        }
        return bs;
    }
}
