/* Stand-in for mva3's ItemSection (the library is not served): only what this app calls. */
package mva3.adapter;

/**
 * A section of at most one item.
 */
public class ItemSection<M> extends Section {
    private M item;
    private OnItemClickListener<M> listener;

    public M getItem() {
        return item;
    }

    /** Setting null removes the item. */
    public void setItem(M item) {
        if (item == null) {
            removeItem();
            return;
        }
        M old = this.item;
        this.item = item;
        notifyRange(old == null ? INSERTED : CHANGED, 0, 1);
    }

    public void removeItem() {
        if (item != null) {
            item = null;
            notifyRange(REMOVED, 0, 1);
        }
    }

    public void setOnItemClickListener(OnItemClickListener<M> listener) {
        this.listener = listener;
    }

    @Override
    int itemCount() {
        return item != null ? 1 : 0;
    }

    @Override
    Object itemAt(int position) {
        return item;
    }

    @Override
    void onItemClick(int position) {
        if (listener != null && item != null) {
            listener.onItemClicked(position, item);
        }
    }

    public interface OnItemClickListener<M> {
        void onItemClicked(int position, M item);
    }
}
