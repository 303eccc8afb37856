/*
 * Keeps adapter items in a List and tells the RecyclerView which positions changed after each
 * edit. Each mutator changes the list inside a block synchronized on a private lock, captures the
 * affected position there, and sends the notify call after leaving the block. Subclasses still
 * supply holder creation and binding, and can use inflateLayout, which caches one LayoutInflater.
 * swap replaces the whole backing list and asks for a full refresh.
 */
package me.galrara.recyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * An advanced {@link androidx.recyclerview.widget.RecyclerView.Adapter RecyclerView.Adapter} use can be
 * handled by a List or array.
 *
 *
 */
public abstract class RecyclerArrayAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {
    private LayoutInflater mInflater;
    /**
     * Holds the caller's list as given, not a copy, so edits made through the adapter also change
     * the list passed to the constructor or to swap.
     */
    private List<T> mList;

    /**
     * Lock taken by every method that changes the list and by compareToPrevious.
     */
    private final Object mLock = new Object();

    public RecyclerArrayAdapter() {
        this(null);
    }

    public RecyclerArrayAdapter(List<T> list) {
        // A null list becomes an empty ArrayList, so getItemCount and the mutators never see null.
        mList = list == null ? new ArrayList<>() : list;
    }

    public View inflateLayout(int resource, ViewGroup root, boolean attachToRoot) {
        // Built once from the first root's context and reused on later calls, so root must be
        // non-null on the first call.
        if (mInflater == null) {
            mInflater = LayoutInflater.from(root.getContext());
        }
        return mInflater.inflate(resource, root, attachToRoot);
    }

    public T getItem(int position) {
        return mList.get(position);
    }

    public int getPosition(T item) {
        return mList.indexOf(item);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void swap(List<T> list) {
        if (mList != list) {
            mList = list == null ? new ArrayList<>() : list;
            // Passing the same list instance skips this, so in-place changes to that list are not
            // reported by swap.
            notifyDataSetChanged();
        }
    }

    public void add(T object) {
        int itemCount;
        synchronized (mLock) {
            // The size before adding is the new item's index: with 3 items the new one lands at
            // position 3.
            itemCount = getItemCount();
            mList.add(object);
        }
        notifyItemInserted(itemCount);
    }

    public void addAll(Collection<? extends T> collection) {
        int itemCount;
        synchronized (mLock) {
            itemCount = getItemCount();
            mList.addAll(collection);
        }
        // The range starts at the old end and covers as many positions as the collection holds.
        notifyItemRangeInserted(itemCount, collection.size());
    }

    public void addAll(T... items) {
        int itemCount;
        synchronized (mLock) {
            itemCount = getItemCount();
            Collections.addAll(mList, items);
        }
        notifyItemRangeInserted(itemCount, items.length);
    }

    public void insert(T object, int index) {
        synchronized (mLock) {
            // An index outside 0..size makes List.add throw before any notification is sent.
            mList.add(index, object);
        }
        notifyItemInserted(index);
    }

    public void remove(T object) {
        int position;
        synchronized (mLock) {
            // The position is found before removing so the notification points to where the item
            // was; indexOf and remove(Object) both act on the first equal element.
            position = getPosition(object);
            if (position != -1) {
                mList.remove(object);
            }
        }
        if (position != -1) {
            notifyItemRemoved(position);
        }
    }

    public void removeAll(Collection<? extends T> collection) {
        synchronized (mLock) {
            mList.removeAll(collection);
        }
        // Removed items may be scattered, so a full refresh is sent instead of per-position
        // removals.
        notifyDataSetChanged();
    }

    public void clear() {
        synchronized (mLock) {
            mList.clear();
        }
        notifyDataSetChanged();
    }

    public boolean contains(T object) {
        return mList.contains(object);
    }

    public void sort(Comparator<? super T> comparator) {
        synchronized (mLock) {
            Collections.sort(mList, comparator);
        }
        notifyDataSetChanged();
    }

    /**
     * Compare the item to the previous one under current sort order. Any item to compare with should be in the list.
     * @param position The item position in the list.
     * @param comparator The Comparator to compare.
     * @return -1 for the first item, otherwise the comparator's result for the item and the previous one.
     */
    public int compareToPrevious(int position, Comparator<? super T> comparator) {
        synchronized (mLock) {
            // Position 0 returns -1 without calling the comparator; any other position must be
            // below the item count.
            if (position == 0)
                return -1;
            return comparator.compare(mList.get(position), mList.get(position - 1));
        }
    }

}
