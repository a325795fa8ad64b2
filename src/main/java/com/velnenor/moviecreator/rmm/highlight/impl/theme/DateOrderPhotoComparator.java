package com.velnenor.moviecreator.rmm.highlight.impl.theme;

import com.velnenor.moviecreator.rmm.highlight.PickedPhoto;

import java.io.Serializable;
import java.util.Comparator;

/**
 * A comparator implementation to sort {@link PickedPhoto} by shooting date and time of the target.
 */
class DateOrderPhotoComparator implements Comparator<PickedPhoto>, Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public int compare(PickedPhoto lhs, PickedPhoto rhs) {
        // Compares explicitly instead of subtracting, because the difference of two long dates
        // cast to int could overflow and flip the sign.
        return lhs.takenDate() > rhs.takenDate() ? 1 : lhs.takenDate() == rhs.takenDate() ? 0 : -1;
    }
}
