/*
 * Holds the checked items of a multi-select in checking order and tells one listener after each
 * change. setItems adopts the caller's list and getItems returns it directly, so edits made
 * through it bypass the listener.
 */
package me.galrara.utils;

import java.util.ArrayList;

/**
 * Checked item states for multi-select
 */
@SuppressWarnings("unused")
public class CheckedListItems<T> {
    private static final String TAG = "ItemCheckStates";

    private ArrayList<T> mCheckedItems = new ArrayList<>();
    private OnCheckStatesChangeListener<T> mOnCheckStatesChangeListener;

    public interface OnCheckStatesChangeListener<T> {
        void onCheckStatesChanged(CheckedListItems<T> checkedListItems);
    }

    public void setItems(ArrayList<T> items) {
        // Null becomes a new empty list; the listener fires even if nothing changed.
        mCheckedItems = items == null ? new ArrayList<>() : items;
        callOnCheckStatesChangeListener();
    }

    public ArrayList<T> getItems() {
        return mCheckedItems;
    }

    public T getItem(int index) {
        return mCheckedItems.get(index);
    }

    public int getCount() {
        return mCheckedItems.size();
    }

    public void check(T item) {
        // Check skips, without notifying, any item equal to one already held.
        if (!mCheckedItems.contains(item)) {
            mCheckedItems.add(item);
            callOnCheckStatesChangeListener();
        }
    }

    public boolean isItemChecked(T item) {
        return mCheckedItems.indexOf(item) != -1;
    }

    public void uncheck(T item) {
        // Removes only the first equal element and notifies only when one was found.
        if (mCheckedItems.remove(item)) {
            callOnCheckStatesChangeListener();
        }
    }

    public void clear() {
        // Notifies even when the list was already empty.
        mCheckedItems.clear();
        callOnCheckStatesChangeListener();
    }

    public void setOnCheckStatesChangeListener(OnCheckStatesChangeListener<T> listener) {
        mOnCheckStatesChangeListener = listener;
    }

    private void callOnCheckStatesChangeListener() {
        if (mOnCheckStatesChangeListener != null) {
            mOnCheckStatesChangeListener.onCheckStatesChanged(this);
        }
    }
}
