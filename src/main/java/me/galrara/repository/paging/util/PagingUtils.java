package me.galrara.repository.paging.util;

import java.util.Collections;
import java.util.List;

import me.galrara.repository.paging.PagedResult;
import me.galrara.utils.ListUtils;

public class PagingUtils {
    /**
     * 不需要做空判断, 取list返回
     * @param result {@link PagedResult}
     * @param <T> 数据泛型
     * @return {@link PagedResult#getList()}
     */
    public static <T> List<T> getList(PagedResult<T> result) {
        // Never returns null: a null result or empty list gives the shared immutable empty list,
        // which cannot be added to.
        if (result != null) {
            List<T> data = result.getList();
            if (!ListUtils.isEmpty(data)) {
                return data;
            }
        }
        return Collections.emptyList();
    }
}
