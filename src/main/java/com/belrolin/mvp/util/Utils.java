package com.belrolin.mvp.util;

import java.util.Random;

public class Utils {
    /** A random number between the two bounds, in either order (upper bound exclusive). */
    public static int getRandomNumberBetween(int a, int b) {
        int low = Math.min(a, b);
        return a == b ? a : low + new Random().nextInt(Math.abs(a - b));
    }
}
