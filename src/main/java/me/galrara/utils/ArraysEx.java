/*
 * Null-tolerant array helpers for emptiness, space-joined text and maximums.
 */
package me.galrara.utils;

import java.util.Collection;
import java.util.Iterator;

/**
 * A helper for array
 */
@SuppressWarnings("unused")
public class ArraysEx {
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * 使用一个半角空格拼接数组值
     * 注意 {@link java.util.Arrays#toString(Object[])} 使用的是 {@code ", "}
     * @param values 数组
     * @return 使用一个半角空格拼接的字符串
     */
    public static String simpleToString(Object[] values) {
        // Null gives the text "null" and an empty array an empty string; {1, "a", null} gives "1 a
        // null".
        if (values == null) {
            return "null";
        }
        if (values.length == 0) {
            return "";
        }
        StringBuilder b = new StringBuilder();
        b.append(values[0]);
        for (int i = 1; i < values.length; i++) {
            b.append(" ").append(values[i]);
        }
        return b.toString();
    }

    public static int max(int[] array) {
        if (array == null || array.length < 1) {
            // Null or empty input returns Integer.MIN_VALUE, the same result as an array holding
            // only that value.
            return Integer.MIN_VALUE;
        }
        int max = array[0];
        for (int i = 1; i < array.length; i++) {
            if (max < array[i]) {
                max = array[i];
            }
        }
        return max;
    }

    public static <T extends Object & Comparable<? super T>> T max(Collection<? extends T> coll) {
        Iterator<? extends T> i = coll.iterator();
        // An empty collection fails here with NoSuchElementException; on ties the first maximal
        // element is kept, since only a strictly greater one replaces it.
        T candidate = i.next();

        while (i.hasNext()) {
            T next = i.next();
            if (candidate.compareTo(next) < 0)
                candidate = next;
        }
        return candidate;
    }
}
