package me.galrara.utils;

import java.util.Comparator;
import java.util.List;

/**
 * A helper for List
 */
@SuppressWarnings("WeakerAccess")
public class ListUtils {
    public static <T> boolean isEmpty(List<T> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Two nulls are equal; otherwise a null on either side gives false, and non-null lists compare
     * element by element through List.equals.
     */
    public static <T> boolean equals(List<T> list1, List<T> list2) {
        if (list1 == null && list2 != null) {
            return false;
        }
        return list1 == null || list1.equals(list2);
    }

    /**
     * A null list gives null, not "null"; [a, b, c] gives "a,b,c" with no trailing comma, and an
     * empty list gives "".
     */
    public static <T> String toString(List<T> list) {
        if (list == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int size = list.size();
        int i = 0;
        for (T item : list) {
            sb.append(item);
            if (i != size - 1) {
                sb.append(',');
            }
            i++;
        }
        return sb.toString();
    }

    public static <T> String toString(List<T> list, ToString<T> toString, String separator) {
        if (list == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int size = list.size();
        int i = 0;
        for (T item : list) {
            sb.append(toString.toString(item));
            if (i != size - 1) {
                sb.append(separator);
            }
            i++;
        }
        return sb.toString();
    }

    public interface Traversal<T> {
        void current(List<T> list, int currentPosition);
    }

    /**
     * Calls {@code callback} for each index of {@code list}.
     * @param list list
     * @param callback called with the list and the current index
     * @param <T> element type
     */
    public static <T> void traverse(List<T> list, Traversal<T> callback) {
        if (!isEmpty(list)) {
            // Size is read on each pass, so the callback may change the list, though later indices
            // then shift.
            for (int i = 0; i < list.size(); i++) {
                callback.current(list, i);
            }
        }
    }

    public interface ToString<T> {
        String toString(T item);
    }

    /**
     * Compares this index item list element with its neighbour in the list.
     * if {@code index = 0} return {@code -1}
     * @param list {@link List} which need compare.
     * @param comparator {@link Comparator} for compare
     * @param index the index of choose items.
     * @param <T> element type
     * @return if equal return {@code 0}
     *         else return compare result.
     */
    public static <T> int compareToPrevious(List<T> list, int index, Comparator<? super T> comparator) {
        // Index 0 returns -1 without calling the comparator; other indices must lie within the
        // list.
        if (index == 0) {
            return -1;
        } else {
            T item = list.get(index);
            T previous = list.get(index - 1);
            return comparator.compare(item, previous);
        }
    }
}
