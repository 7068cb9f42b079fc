package com.belrolin.mvp.util;

import java.util.Random;

public class Utils {
    private static final Random random = new Random();

    /** A random number between the two bounds, in either order (upper bound exclusive). */
    public static int getRandomNumberBetween(int a, int b) {
        int low = Math.min(a, b);
        int high = Math.max(a, b);
        if (low == high) {
            return low;
        }
        return low + random.nextInt(high - low);
    }
}
