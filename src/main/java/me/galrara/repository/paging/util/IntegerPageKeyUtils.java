/*
 * Derives the next integer page key: one past the current key, with null counted as 0, or null
 * once the source reports no further loads.
 */
package me.galrara.repository.paging.util;

import java.util.List;

import me.galrara.repository.paging.RxPageKeyedDataSource;

public class IntegerPageKeyUtils {
    public static <Value> Integer getNextKey(
            RxPageKeyedDataSource<Integer, Value> dataSource,
            Integer nextKey,
            int requestedSize,
            List<Value> data) {
        // suppose first index = 0
        if (nextKey == null) {
            nextKey = 0;
        }

        // A null key with further loads yields 0 + 1 = 1.
        Integer result = dataSource.hasFurtherLoads(data, requestedSize) ? nextKey + 1 : null;

        return result;
    }
}
