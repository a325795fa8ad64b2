package com.velnenor.moviecreator.rmm.contentpicker;

import android.provider.MediaStore;
import android.support.annotation.Nullable;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.utility.util.Reflector;

class ReflectiveMediaColumns {

    /**
     * The IS_DRM column name of MediaStore.MediaColumns, looked up by reflection.
     * It is null if the field could not be read.
     */
    @Nullable
    public static final String IS_DRM;

    static {
        Reflector reflector = new Reflector<>(MediaStore.MediaColumns.class);
        String isDrm;
        try {
            isDrm = (String) reflector.getStaticField("IS_DRM");
        } catch (ReflectiveOperationException e) {
            Dog.e("MISC").msg("Nullify IS_DRM constant.").exc(e).pet();
            // Callers must null-check before using the column.
            isDrm = null;
        }
        // Assigned once through a local, since the final field cannot be set in both try and
        // catch.
        IS_DRM = isDrm;
    }
}
