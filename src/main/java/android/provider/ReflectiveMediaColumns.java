/*
 * Gives the name of the DRM column in the media store and tests whether a content URI exposes a
 * named column. The column name is fixed once, when the class loads.
 */
package android.provider;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.utility.database.OptCursor;
import com.velnenor.utility.util.Reflector;

public class ReflectiveMediaColumns {
    public static final String IS_DRM;

    static {
        // "is_drm" is kept as the fallback when reading the hidden IS_DRM field fails; the error
        // is logged and class loading goes on.
        String tmp = "is_drm";
        Dog.d("HAPI")
                .msg("Accessing hidden API.")
                .pet();
        Reflector<?> reflector = new Reflector<>(MediaStore.MediaColumns.class);
        try {
            tmp = reflector.getStaticField("IS_DRM");
        } catch (ReflectiveOperationException e) {
            Dog.e("HAPI")
                    .msg("Fallback get IS_DRM constant.")
                    .exc(e)
                    .pet();
        }
        IS_DRM = tmp;
    }

    /**
     * The selection "1=0" matches no rows, so the query returns the column layout without reading
     * any data.
     */
    private static final String FALSE = "1=0";

    public static boolean isColumnAvailable(@NonNull Context context, @NonNull Uri uri, @NonNull String columnName) {
        // The cursor from the ContentResolver is wrapped in OptCursor, and try-with-resources
        // closes it on every return path.
        try (Cursor cursor = new OptCursor(context.getContentResolver().query(uri, null, FALSE, null, null))) {
            return cursor.getColumnIndex(columnName) != -1;
        }
    }
}
