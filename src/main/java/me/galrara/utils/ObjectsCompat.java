/*
 * Static null-tolerant helpers for equality, hashing, comparison, text and null checks, named
 * after those of java.util.Objects.
 */
package me.galrara.utils;

import java.util.Arrays;
import java.util.Comparator;
import java.util.function.Supplier;

/**
 * {@link java.util.Objects} 兼容类
 */
public final class ObjectsCompat {
    private ObjectsCompat() {
        // Throwing here also stops instances made through reflection.
        throw new AssertionError("No com.github.example.utils.ObjectsCompat instances for you!");
    }

    /*
     * @see {@link java.util.Objects#equals(Object, Object)}
     */
    public static boolean equals(Object a, Object b) {
        // True for the same reference, including two nulls; otherwise defers to a.equals only when
        // a is non-null.
        return (a == b) || (a != null && a.equals(b));
    }
    /*
     * @see {@link java.util.Objects#deepEquals(Object, Object)}
     */
    public static boolean deepEquals(Object a, Object b) {
        // Nulls equal only each other; two arrays of the same primitive kind compare element by
        // element, object arrays deeply, and anything else, such as int[] against long[], falls to
        // a.equals, which for arrays is identity.
        if (a == null || b == null)
            return a == b;
        else if (a instanceof Object[] && b instanceof Object[])
            return Arrays.deepEquals((Object[]) a, (Object[]) b);
        else if (a instanceof boolean[] && b instanceof boolean[])
            return Arrays.equals((boolean[]) a, (boolean[]) b);
        else if (a instanceof byte[] && b instanceof byte[])
            return Arrays.equals((byte[]) a, (byte[]) b);
        else if (a instanceof char[] && b instanceof char[])
            return Arrays.equals((char[]) a, (char[]) b);
        else if (a instanceof double[] && b instanceof double[])
            return Arrays.equals((double[]) a, (double[]) b);
        else if (a instanceof float[] && b instanceof float[])
            return Arrays.equals((float[]) a, (float[]) b);
        else if (a instanceof int[] && b instanceof int[])
            return Arrays.equals((int[]) a, (int[]) b);
        else if (a instanceof long[] && b instanceof long[])
            return Arrays.equals((long[]) a, (long[]) b);
        else if (a instanceof short[] && b instanceof short[])
            return Arrays.equals((short[]) a, (short[]) b);
        else
            return a.equals(b);
    }
    /*
     * @see {@link java.util.Objects#hashCode(Object)}
     */
    public static int hashCode(Object o) {
        // Null hashes to 0.
        return o != null ? o.hashCode() : 0;
    }
    /*
     * @see {@link java.util.Objects#hash(Object...)}
     */
    public static int hash(Object... values) {
        // Hashes the varargs array: no arguments give 1, and ("a") gives 31 * 1 + 97 = 128.
        return Arrays.hashCode(values);
    }
    /*
     * @see {@link java.util.Objects#toString(Object)}
     */
    public static String toString(Object o) {
        // Null becomes the text "null".
        return String.valueOf(o);
    }
    /*
     * @see {@link java.util.Objects#toString(Object, String)}
     */
    public static String toString(Object o, String nullDefault) {
        // The fallback is used only for null, and it may itself be null.
        return (o != null) ? o.toString() : nullDefault;
    }
    /*
     * @see {@link java.util.Objects#compare(Object, Object, Comparator)}
     */
    public static <T> int compare(T a, T b, Comparator<? super T> c) {
        // The same reference, including two nulls, gives 0 without calling the comparator;
        // otherwise nulls reach the comparator as they are.
        return (a == b) ? 0 :  c.compare(a, b);
    }
    /*
     * @see {@link java.util.Objects#requireNonNull(Object)}
     */
    public static <T> T requireNonNull(T obj) {
        // Throws a NullPointerException without a message on null; otherwise returns the argument
        // unchanged.
        if (obj == null)
            throw new NullPointerException();
        return obj;
    }
    /*
     * @see {@link java.util.Objects#requireNonNull(Object, String)}
     */
    public static <T> T requireNonNull(T obj, String message) {
        if (obj == null)
            throw new NullPointerException(message);
        return obj;
    }
    /*
     * @see {@link java.util.Objects#requireNonNull(Object, Supplier)}
     */
    public static <T> T requireNonNull(T obj, Supplier<String> messageSupplier) {
        // The supplier runs only when obj is null, so building the message costs nothing on
        // success.
        if (obj == null)
            throw new NullPointerException(messageSupplier.get());
        return obj;
    }
    /*
     * @see {@link java.util.Objects#isNull(Object)}
     */
    public static boolean isNull(Object obj) {
        return obj == null;
    }
    /*
     * @see {@link java.util.Objects#nonNull(Object)}
     */
    public static boolean nonNull(Object obj) {
        return obj != null;
    }
}
