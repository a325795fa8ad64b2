/*
 * Wraps a StorageManager in a Reflector so that its hidden getVolumeList method can be called by
 * name, with each access and each failure logged under the HAPI tag.
 */
package android.os.storage;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.utility.util.Reflector;

public class ReflectiveStorageManager extends Reflector<StorageManager> {
    public ReflectiveStorageManager(StorageManager obj) {
        super(obj);
    }

    public StorageVolume[] getVolumeList() throws ReflectiveOperationException {
        try {
            Dog.d("HAPI")
                    .msg("Accessing hidden API.")
                    .pet();
            // The reflective result goes through requireNonNull with the message "result is
            // null.".
            return requireNonNull(invokeMethod("getVolumeList", null, null), "result is null.");
        } catch (ReflectiveOperationException e) {
            Dog.e("HAPI")
                    .msg("Failed to invoke the method.")
                    .exc(e)
                    .pet();
            // The exception is rethrown after it is logged, so callers still get the reflective
            // failure.
            throw e;
        }
    }
}
