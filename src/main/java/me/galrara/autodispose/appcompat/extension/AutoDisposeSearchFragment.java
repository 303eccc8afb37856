/*
 * List fragment that runs searches against a query held by its host activity. onAttach requires
 * the host to implement SearchViewDelegate and keeps a reference to it. Once the view exists, the
 * host's current query is fed through onQueryTextSubmit, which stores it and then either clears
 * the results when it is empty or hands it to onSearch. Subclasses override onSearch and
 * onClearSearchResult, and setRefreshable(false) is applied in onCreate.
 */
package me.galrara.autodispose.appcompat.extension;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import me.galrara.appcompat.extension.SearchViewDelegate;
import me.galrara.autodispose.fragment.AutoDisposeSwipeRefreshListFragment;

public abstract class AutoDisposeSearchFragment<VH extends RecyclerView.ViewHolder>
        extends AutoDisposeSwipeRefreshListFragment<VH>
        implements SearchView.OnQueryTextListener {

    private SearchViewDelegate mSearchViewDelegate;
    private String mQuery;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host fails here at once, because onViewCreated later reads the delegate
        // without a null check.
        if (!(activity instanceof SearchViewDelegate)) {
            throw new IllegalStateException("SearchViewDelegate required...");
        }
        mSearchViewDelegate = (SearchViewDelegate) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRefreshable(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // To invoke onSearch() for first time, if query is not empty.
        onQueryTextSubmit(mSearchViewDelegate.getQuery().toString());
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves the SearchView to run its default handling, and typing alone
        // never starts a search.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Stored before the check, so after a cleared search getQuery() returns the empty text.
        // TextUtils.isEmpty also treats null as empty.
        mQuery = query;
        if (TextUtils.isEmpty(mQuery)) {
            onClearSearchResult();
        } else {
            onSearch(query);
        }
        // False again, so the SearchView still performs its default submit action.
        return false;
    }

    protected void onClearSearchResult() {
    }

    /**
     * The default clears old results first, so an override that skips super must clear them
     * itself.
     */
    protected void onSearch(String query) {
        onClearSearchResult();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Null until the first submit, which normally happens in onViewCreated.
     */
    public String getQuery() {
        return mQuery;
    }

}
