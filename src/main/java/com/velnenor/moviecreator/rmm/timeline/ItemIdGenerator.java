package com.velnenor.moviecreator.rmm.timeline;

import java.math.BigDecimal;

/**
 * ItemIdGenerator generates an item id, by adding the major id ,param1 : numerator, param2 : denominator.
 */
class ItemIdGenerator {
    private static final int DEFAULT_CAPACITY = 1;

    private int capacity;

    private long integer;

    private long firstDecimalDigit;
    private long secondDecimalDigit;

    private long lowerDecimalDigits;

    ItemIdGenerator() {
        this(DEFAULT_CAPACITY);
    }

    ItemIdGenerator(int under) {
        capacity = under;
    }

    /**
     * With capacity 1, (5, 3, 4) gives 5.324 shifted to 5324 and returns -5324; (5, 3, -4) returns
     * -5314; a zero numerator or denominator returns 5 unchanged.
     */
    long generateId(long majorId, int numerator, int denominator) {
        if (numerator == 0 || denominator == 0) {
            return majorId;
        }

        if (majorId < 0) {
            throw new IllegalArgumentException("Interval id is invalid.");
        }

        integer = majorId;
        firstDecimalDigit = numerator;
        secondDecimalDigit = (denominator < 0) ? 1 : 2;
        lowerDecimalDigits = Math.abs(denominator);

        return -generateId();
    }

    private long generateId() {
        // A denominator wider than capacity digits returns -1, which the caller negates to 1; for
        // example 12 with capacity 1.
        if (capacity < Long.toString(lowerDecimalDigits).length()) {
            return -1;
        }

        BigDecimal v1 = BigDecimal.valueOf(firstDecimalDigit).movePointLeft(1);
        BigDecimal v2 = BigDecimal.valueOf(secondDecimalDigit).movePointLeft(2);
        BigDecimal v3 = BigDecimal.valueOf(lowerDecimalDigits).movePointLeft(capacity + 2);

        return BigDecimal.valueOf(integer)
                .add(v1).add(v2).add(v3)
                .movePointRight(capacity + 2).longValue();

    }
}
