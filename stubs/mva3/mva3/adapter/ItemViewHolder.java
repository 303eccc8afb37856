/* Stand-in for mva3's ItemViewHolder (the library is not served): only what this app calls. */
package mva3.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A view holder that knows the item it was bound to and the section holding it.
 */
public class ItemViewHolder<M> extends RecyclerView.ViewHolder {
    M item;
    Section section;
    int sectionPosition;

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public M getItem() {
        return item;
    }

    /** Reports a click on the bound item to its section's click listener. */
    protected void onItemClick() {
        if (section != null) {
            section.onItemClick(sectionPosition);
        }
    }
}
