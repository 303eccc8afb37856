package me.galrara.recyclerviewadapter;

/**
 * Interface definition for a callback to be invoked when an item in this RecyclerView has been long clicked.
 */
public interface OnItemLongClickListener<T> {
    /**
     * Called with the long-clicked item and its position.
     */
    void onItemLongClick(T data, int position);
}
