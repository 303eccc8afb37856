/*
 * Fluent builder for a SearchActivity launch intent, where each setter writes its extras and
 * returns the builder. The intent is created on the first setter call, so getIntent returns null
 * if no setter has run.
 */
package me.galrara.appcompat.extension;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class SearchActivityBuilder {
    private Intent mIntent;
    /**
     * Kept only so that ensureIntent can create the intent later.
     */
    private Context mContext;

    public SearchActivityBuilder(Context context) {
        mContext = context;
    }

    private void ensureIntent() {
        if (mIntent == null) {
            mIntent = new Intent(mContext, SearchActivity.class);
        }
    }

    public SearchActivityBuilder setTitle(CharSequence title) {
        ensureIntent();
        mIntent.putExtra(SearchActivity.EXTRA_ACTIVITY_TITLE, title);
        return this;
    }

    public SearchActivityBuilder setInitialQuery(CharSequence query) {
        ensureIntent();
        mIntent.putExtra(SearchActivity.EXTRA_INITIAL_QUERY, query);
        return this;
    }

    public SearchActivityBuilder setFragment(Class<? extends Fragment> fragmentClass) {
        return setFragment(fragmentClass, null);
    }

    /**
     * Stores the class name, which SearchActivity passes to Fragment.instantiate to build its
     * results fragment; a null fragmentArgs means no arguments.
     */
    public SearchActivityBuilder setFragment(Class<? extends Fragment> fragmentClass,
                                             Bundle fragmentArgs) {
        ensureIntent();
        mIntent.putExtra(SearchActivity.EXTRA_FRAGMENT_NAME, fragmentClass.getName());
        mIntent.putExtra(SearchActivity.EXTRA_FRAGMENT_ARGS, fragmentArgs);
        return this;
    }

    public SearchActivityBuilder setSuggestionFragment(Class<? extends Fragment> fragmentClass) {
        return setSuggestionFragment(fragmentClass, null);
    }

    /**
     * Setting any suggestion class turns on SearchActivity's switching between suggestions while
     * the field is focused and results after a submit.
     */
    public SearchActivityBuilder setSuggestionFragment(Class<? extends Fragment> fragmentClass,
                                                       Bundle fragmentArgs) {
        ensureIntent();
        mIntent.putExtra(SearchActivity.EXTRA_SUGGESTION_FRAGMENT_NAME, fragmentClass.getName());
        mIntent.putExtra(SearchActivity.EXTRA_SUGGESTION_FRAGMENT_ARGS, fragmentArgs);
        return this;
    }

    /**
     * Calling this again after more setters returns the same intent, now updated.
     */
    public Intent getIntent() {
        return mIntent;
    }
}
