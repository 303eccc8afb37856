package me.galrara.repository.paging;

import java.util.List;

/**
 * Exposes one page of results as a plain list.
 */
public interface PagedResult<T> {

    List<T> getList();
}
