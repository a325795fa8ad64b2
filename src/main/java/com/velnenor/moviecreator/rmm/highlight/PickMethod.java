package com.velnenor.moviecreator.rmm.highlight;

import com.velnenor.moviecreator.rmm.logdog.Dog;
import com.velnenor.moviecreator.rmm.logdog.DogFood;

public enum PickMethod {
    /** Auto picked.     */
    AUTO_PICKED(0),
    /** Captured during recording. */
    CAPTURED(1),
    /** Selected by user. */
    SELECTED(2),
    ;

    /**
     * getType matches on this value, so values must stay distinct; the first match wins.
     */
    public int val;

    PickMethod(final int val) {
        this.val = val;
    }

    /**
     * Get the pick method from specified value.
     *
     * @param val
     *            the value of pick method to get.
     * @return the pick method, or {@link #AUTO_PICKED} if none matches.
     */
    public static PickMethod getType(final int val) {
        // An unknown value falls back to AUTO_PICKED with a warning instead of throwing.
        for (PickMethod pickMethod : PickMethod.values()) {
            if (pickMethod.val == val) {
                return pickMethod;
            }
        }

        Dog.w(" HLC", DogFood.msg("Missing PickMethod '%d'; Return 'AUTO_PICKED' by default.", val));
        return AUTO_PICKED;
    }
}
