package me.galrara.recyclerviewadapter;

/**
 * Interface definition for a callback to be invoked when an item in this RecyclerView has been clicked.
 *
 */
public interface OnItemClickListener<T> {
    /**
     * Called with the clicked item and its position.
     */
    void onItemClick(T data, int position);
}
