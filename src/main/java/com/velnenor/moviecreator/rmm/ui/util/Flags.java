package com.velnenor.moviecreator.rmm.ui.util;

/**
 * Utility class for flag-value operation.
 *
 */
public class Flags {

    /**
     * Adds flag bits to target value.
     *
     * @param base Target value
     * @param flags Flag bits to set.
     * @return Flag-modified value
     */
    public static int add(int base, int flags) {
        return calc(base, flags, flags);
    }

    /**
     * Clears flag bits to target value.
     *
     * @param base Target value
     * @param flags Flag bits to clear
     * @return Flag-modified value
     */
    public static int clear(int base, int flags) {
        return calc(base, 0, flags);
    }

    /**
     * Calculate flags.
     *
     * @param base Target value
     * @param val Update value
     * @param mask Update flag mask
     * @return Flag-updated value
     */
    private static int calc(int base, int val, int mask) {
        // Bits in mask take their value from val, and all other bits keep base. Example: base
        // 0b1010, add 0b0101 gives 0b1111; clear 0b0010 gives 0b1000.
        return (base & ~mask) |(val & mask);
    }

}
