/*
 * Decides whether paging should continue: both overloads ignore the key and requested size and
 * report more loads exactly when the last page is non-null and non-empty.
 */
package me.galrara.repository.paging.util;

import java.util.List;

import me.galrara.utils.ListUtils;

public class DataSourceUtils {
    private DataSourceUtils() {}

    public static <Key, Value> boolean hasFurtherLoads(List<Value> data, int requestedSize) {
        return !ListUtils.isEmpty(data);
    }

    public static <Key, Value> boolean hasFurtherLoads(List<Value> data, Key nextKey, int requestedSize) {
        return !ListUtils.isEmpty(data);
    }
}
