/*
 * Wraps a StorageVolume and reads its UUID, its path and whether it is removable. getUuid and
 * isRemovable call the public methods directly from Android N (API 24), where these are public,
 * and use reflection on older releases. getPath always uses reflection. Each reflective call logs
 * a HAPI debug line first, and logs and rethrows any ReflectiveOperationException.
 */
package android.os.storage;

import android.os.Build;
import android.support.annotation.Nullable;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.utility.util.Reflector;

public class ReflectiveStorageVolume extends Reflector<StorageVolume> {
    public ReflectiveStorageVolume(StorageVolume obj) {
        super(obj);
    }

    @Nullable
    public String getUuid() throws ReflectiveOperationException {
        // On API 24 and newer there is no reflection and no HAPI logging, so this branch can't
        // throw ReflectiveOperationException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getInstance().getUuid();
        } else {
            try {
                Dog.d("HAPI")
                        .msg("Accessing hidden API.")
                        .pet();
                // Unlike the other calls, this one has no requireNonNull, so a null UUID is passed
                // back to the caller, which the @Nullable annotation allows.
                return invokeMethod("getUuid", null, null);
            } catch (ReflectiveOperationException e) {
                Dog.e("HAPI")
                        .msg("Failed to invoke the method.")
                        .exc(e)
                        .pet();
                throw e;
            }
        }
    }

    public String getPath() throws ReflectiveOperationException {
        try {
            Dog.d("HAPI")
                    .msg("Accessing hidden API.")
                    .pet();
            // The path is wrapped in requireNonNull, the same way as getVolumeList in
            // ReflectiveStorageManager.
            return requireNonNull(invokeMethod("getPath", null, null), "result is null.");
        } catch (ReflectiveOperationException e) {
            Dog.e("HAPI")
                    .msg("Failed to invoke the method.")
                    .exc(e)
                    .pet();
            throw e;
        }
    }

    public boolean isRemovable() throws ReflectiveOperationException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getInstance().isRemovable();
        } else {
            try {
                Dog.d("HAPI")
                        .msg("Accessing hidden API.")
                        .pet();
                // The boxed result from invokeMethod goes through requireNonNull and is then
                // unboxed into the boolean return value.
                return requireNonNull(invokeMethod("isRemovable", null, null), "result is null.");
            } catch (ReflectiveOperationException e) {
                Dog.e("HAPI")
                        .msg("Failed to invoke the method.")
                        .exc(e)
                        .pet();
                throw e;
            }
        }
    }
}
