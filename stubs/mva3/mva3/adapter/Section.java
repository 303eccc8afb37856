/* Stand-in for mva3's Section (the library is not served): only what this app calls. */
package mva3.adapter;

import java.util.ArrayList;
import java.util.List;

import mva3.adapter.decorator.Decorator;

/**
 * A run of adapter positions. A hidden section keeps its items but counts as empty; changes are
 * passed up to the parent section, and from the root to the adapter, as position ranges.
 */
public abstract class Section {
    static final int CHANGED = 0;
    static final int INSERTED = 1;
    static final int REMOVED = 2;

    HeaderSection<?> parent;
    private boolean visible = true;
    private int spanCount;
    final List<Decorator> decorators = new ArrayList<>();

    /** Rows this section holds, hidden or not. */
    abstract int itemCount();

    /** The item at a position of this section's own rows. */
    abstract Object itemAt(int position);

    void onItemClick(int position) {
    }

    int count() {
        return visible ? itemCount() : 0;
    }

    /**
     * Adds this section and the nested sections that hold the position to path, and returns the
     * position within the innermost one.
     */
    int locate(int position, List<Section> path) {
        path.add(this);
        return position;
    }

    void notifyRange(int kind, int start, int count) {
        if (visible && parent != null && count > 0) {
            parent.onChildChanged(this, kind, start, count);
        }
    }

    public void showSection() {
        if (!visible) {
            visible = true;
            notifyRange(INSERTED, 0, itemCount());
        }
    }

    public void hideSection() {
        if (visible) {
            int n = itemCount();
            visible = false;
            if (parent != null && n > 0) {
                parent.onChildChanged(this, REMOVED, 0, n);
            }
        }
    }

    public void setSpanCount(int spanCount) {
        this.spanCount = spanCount;
    }

    int getSpanCount() {
        return spanCount;
    }

    public void addDecorator(Decorator decorator) {
        decorators.add(decorator);
    }

    public void removeAllDecorators() {
        decorators.clear();
    }
}
