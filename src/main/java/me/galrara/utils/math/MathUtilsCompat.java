/*
 * Clamps int, long and float values into the closed range from low to high.
 */
package me.galrara.utils.math;

public class MathUtilsCompat {
    private static final String TAG = "MathCompat";

    public static int constrain(int amount, int low, int high) {
        // The low check is applied first, so when low exceeds high the result is low: constrain(5,
        // 10, 0) returns 10.
        return amount < low ? low : Math.min(amount, high);
    }

    public static long constrain(long amount, long low, long high) {
        return amount < low ? low : Math.min(amount, high);
    }

    public static float constrain(float amount, float low, float high) {
        // A NaN amount fails the low check, and Math.min then returns NaN.
        return amount < low ? low : Math.min(amount, high);
    }

}
