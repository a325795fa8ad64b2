package com.velnenor.moviecreator.rmm.util;

import java.util.Random;

/**
 * Util for generating pseudo random numbers.
 */

public class RandomUtil {
    private static Random sRandom = new Random();

    /**
     * The bound must be positive, or nextInt throws IllegalArgumentException. The result is in
     * 0..bound-1.
     */
    public static int getRandomInt(int bound) {
        return sRandom.nextInt(bound);
    }

}
