package com.velnenor.utility.util;

/** Simple flag utilities */
public class Flags {
    /** Adds flag if not already there. */
    public static int add(int current, int flag) {
        return calc(current, flag, flag);
    }

    /** Clears flag if already there. */
    public static int clear(int current, int flag) {
        return calc(current, 0, flag);
    }

    private static int calc(int current, int flag, int mask) {
        // Bits outside mask stay as they are. With current 0b0101, add 0b0010 gives 0b0111 and
        // clear 0b0100 gives 0b0001.
        return (current & ~mask) | (flag & mask);
    }

}
