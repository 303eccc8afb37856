/*
 * Lets fragments read, set or submit the host search field's query.
 */
package me.galrara.appcompat.extension;

public interface SearchViewDelegate {
    void setQueryHint(CharSequence hint);

    CharSequence getQuery();

    void setQuery(CharSequence query, boolean submit);
}
