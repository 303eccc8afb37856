/*
 * Shows a list of keyed rows, each backed by an adapter section, in one adapter owned by the
 * fragment. Subclasses build their rows in onCreateRows during onCreate. addRow appends the row's
 * section, records the row by key, and, for a group, records its children too; it also installs
 * one shared internal listener. When a row reports a structural change, that listener re-applies
 * the default divider and re-registers group children so findRow still reaches them. The adapter
 * is attached to the list only in onViewCreated, and the list counts as empty until
 * setDetailsVisible(true) is called.
 */
package me.galrara.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import mva3.adapter.HeaderSection;
import mva3.adapter.ItemBinder;
import mva3.adapter.ItemSection;
import mva3.adapter.ItemViewHolder;
import mva3.adapter.MultiViewAdapter;
import mva3.adapter.Section;
import mva3.adapter.decorator.Decorator;

public abstract class BaseDetailsFragment extends ListFragment<ItemViewHolder> {
    /**
     * Created once in onCreate. It outlives views, because onViewCreated only attaches it.
     */
    private MultiViewAdapter mAdapter;
    /**
     * Flat key lookup holding both top-level rows and group children. HashMap.put lets a later row
     * with the same key replace the earlier entry.
     */
    private HashMap<CharSequence, Row> mRows;
    /**
     * One instance shared by every registered row. A row stays silent until it receives this
     * listener.
     */
    private OnRowChangeInternalListener mInternalListener;
    /**
     * Created lazily and shared by every row that uses the default decorator.
     */
    private Decorator mDefaultRowDecorator;

    /**
     * Starts false, so isAdapterEmpty reports true until setDetailsVisible(true).
     */
    private boolean mDetailsVisible;

    @SuppressWarnings({"rawtypes", "RedundantSuppression"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new MultiViewAdapter();
        mRows = new HashMap<>();
        // Value-only changes need no bookkeeping here. Structural changes re-apply the divider and
        // re-flatten a group, so children added after addRow become findable.
        mInternalListener = new OnRowChangeInternalListener() {
            @Override
            public void onRowChange(Row row) {
            }

            @Override
            public void onRowHierarchyChange(Row row) {
                applyDefaultRowDecorator(row);
                if (row instanceof RowGroup) {
                    flattenGroup((RowGroup)row);
                }
            }
        };

        // Called only after the adapter, map and listener exist, so subclasses may call addRow
        // inside it.
        onCreateRows(savedInstanceState);
    }

    public abstract void onCreateRows(Bundle savedInstanceState);

    public void registerRowBinders(RowBinder... binders) {
        mAdapter.registerItemBinders(binders);
    }

    /**
     * Add rows to adapter.
     */
    public void addRow(@NonNull Row row) {
        // getSection creates the section on first use, so a fresh row can be added directly.
        mAdapter.addSection(row.getSection());

        // Acts only if the flag is already set. Setting it later fires a hierarchy change, and the
        // listener applies the divider then.
        applyDefaultRowDecorator(row);

        mRows.put(row.getKey(), row);
        row.setOnRowChangeInternalListener(mInternalListener);

        // If the row is a RowGroup (whose type is HeaderSection),
        // register Rows in RowGroup.
        if (row instanceof RowGroup) {
            flattenGroup((RowGroup)row);
        }
    }


    /**
     * Copies a group's children into the flat map and hooks each one to the listener. It is rerun
     * on every hierarchy change of the group, and re-putting the same key with the same row
     * changes nothing. The map is null until the group's first child is added.
     */
    private void flattenGroup(RowGroup group) {
        HashMap<CharSequence, Row> rows = group.getRows();
        if (rows == null) {
            return;
        }
        mRows.putAll(rows);
        for (Row child : rows.values()) {
            child.setOnRowChangeInternalListener(mInternalListener);

            applyDefaultRowDecorator(child);
        }
    }

    /**
     * When the flag is off nothing is touched, so a divider added earlier stays on the section.
     */
    private void applyDefaultRowDecorator(Row row) {
        if (row.getUseDefaultDecorator()) {
            ensureDefaultRowDecorator();

            // Replace any existing decorators with the default one.
            row.getSection().removeAllDecorators();
            row.getSection().addDecorator(mDefaultRowDecorator);
        }
    }

    public Row findRow(CharSequence key) {
        return mRows.get(key);
    }

    @Nullable
    @Override
    public final RecyclerView.ItemDecoration createItemDecoration() {
        return mAdapter.getItemDecoration();
    }

    /**
     * Uses requireContext, so it must run while the fragment is attached. In onCreate and later
     * callbacks that holds.
     */
    public void ensureDefaultRowDecorator() {
        if (mDefaultRowDecorator == null) {
            mDefaultRowDecorator = new DividerDecoration(mAdapter, requireContext(), DividerDecoration.VERTICAL);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setAdapter(mAdapter);
    }

    public void setSpanCount(int spanCount) {
        mAdapter.setSpanCount(spanCount);
    }

    public GridLayoutManager.SpanSizeLookup getSpanSizeLookup() {
        return mAdapter.getSpanSizeLookup();
    }

    @Override
    public boolean isAdapterEmpty() {
        // Hidden details read as empty whatever the rows hold. For example, rows added but
        // setDetailsVisible never called still give true.
        return !mDetailsVisible || super.isAdapterEmpty();
    }

    /**
     * Notifies the whole adapter, since visibility affects every position.
     */
    public void setDetailsVisible(boolean visible) {
        mDetailsVisible = visible;
        //noinspection ConstantConditions
        mAdapter.notifyDataSetChanged();
    }

    /**
     * One keyed entry wrapping an ItemSection that holds at most one item. The section is created
     * on first use.
     */
    public static class Row {
        private final CharSequence mKey;

        private ItemSection<Object> mSection;
        private OnRowChangeInternalListener mInternalListener;

        /**
         * False by default, so rows keep whatever decorators they have.
         */
        private boolean mUseDefaultDecorator;

        public Row(CharSequence key) {
            mKey = key;
        }

        public CharSequence getKey() {
            return mKey;
        }

        private void ensureSection() {
            if (mSection == null) {
                mSection = new ItemSection<>();

                // Default span count is 2.
                mSection.setSpanCount(2);
            }
        }

        /**
         * Package-private, for the fragment and groups. RowGroup overrides it to return its header
         * section.
         */
        Section getSection() {
            ensureSection();
            return mSection;
        }

        /**
         * Before addRow there is no listener, so the notification is dropped; addRow applies the
         * divider itself instead.
         */
        public void setUseDefaultDecorator(boolean used) {
            mUseDefaultDecorator = used;
            internalNotifyRowHierarchyChange();
        }

        public boolean getUseDefaultDecorator() {
            return mUseDefaultDecorator;
        }

        /**
         * Classifies the transition by old and new item. For example, "A" to "B" gives
         * onRowChange. null to "A", "A" to null (after removeItem), and null to null each give a
         * hierarchy change.
         */
        public void set(Object item) {
            ensureSection();

            // Read before the update so the transition can be classified.
            Object oldItem = get();

            if (item != null) {
                mSection.setItem(item);
            } else {
                // A null item removes the current one.
                mSection.removeItem();
            }

            if (oldItem != null && item != null) {
                internalNotifyRowChange();
            } else {
                internalNotifyRowHierarchyChange();
            }
        }

        public Object get() {
            ensureSection();
            return mSection.getItem();
        }

        /**
         * Toggles visibility without touching the stored item.
         */
        public void hide() {
            ensureSection();
            mSection.hideSection();
        }

        public void show() {
            ensureSection();
            mSection.showSection();
        }

        /**
         * Re-setting the current item takes set's non-null/non-null path, so it reports a value
         * change. An empty row is left alone.
         */
        public void refresh() {
            Object item = get();
            if (item != null) {
                set(item);
            }
        }

        /**
         * Wraps the listener so the callback gets this Row rather than a position and item.
         * Passing null clears it.
         */
        public void setOnRowClickListener(OnRowClickListener listener) {
            ensureSection();
            if (listener != null) {
                mSection.setOnItemClickListener((position, item) -> listener.onRowClicked(Row.this));
            } else {
                mSection.setOnItemClickListener(null);
            }
        }

        void setOnRowChangeInternalListener(OnRowChangeInternalListener listener) {
            mInternalListener = listener;
        }

        void internalNotifyRowChange() {
            OnRowChangeInternalListener l = mInternalListener;
            if (l != null) l.onRowChange(this);
        }

        void internalNotifyRowHierarchyChange() {
            OnRowChangeInternalListener l = mInternalListener;
            if (l != null) l.onRowHierarchyChange(this);
        }
    }

    /**
     * A header section whose item is the header, with child rows' sections nested under it.
     * Children may not be groups, so nesting is one level deep.
     */
    public static class RowGroup extends Row {
        private HashMap<CharSequence, Row> mRows;
        /**
         * Every Row method that would create Row's own ItemSection is overridden here, so a group
         * only ever uses this header section.
         */
        private HeaderSection<Object> mSection;

        public RowGroup(CharSequence key) {
            super(key);
        }

        private void ensureSection() {
            if (mSection == null) {
                // Unlike Row's section, no span count is set here.
                mSection = new HeaderSection<>();
            }
        }

        @Override
        Section getSection() {
            ensureSection();
            return mSection;
        }

        public void setSpanCount(int spanCount) {
            ensureSection();
            mSection.setSpanCount(spanCount);
        }

        /**
         * Any non-null old header gives onRowChange, even if the new header is null. For example,
         * "Title" to null reports a value change, while null to "Title" reports a hierarchy
         * change.
         */
        @Override
        public void set(Object header) {
            ensureSection();

            Object oldHeader = get();
            mSection.setHeader(header);
            if (oldHeader != null) {
                internalNotifyRowChange();
            } else {
                internalNotifyRowHierarchyChange();
            }
        }

        @Override
        public Object get() {
            ensureSection();
            return mSection.getHeader();
        }

        private void ensureRows() {
            if (mRows == null) {
                mRows = new HashMap<>();
            }
        }

        /**
         * If the group is already added, the hierarchy change makes the fragment register this
         * child. If not, the fragment's addRow flattens the children later.
         */
        public void addRow(@NonNull Row row) {
            if (row instanceof RowGroup) {
                throw new UnsupportedOperationException();
            } else {
                ensureSection();
                mSection.addSection(row.getSection());

                ensureRows();
                mRows.put(row.getKey(), row);

                internalNotifyRowHierarchyChange();
            }
        }

        /**
         * Returns the live map, or null before the first child is added.
         */
        HashMap<CharSequence, Row> getRows() {
            return mRows;
        }

        @Override
        public void hide() {
            ensureSection();
            mSection.hideSection();
        }

        @Override
        public void show() {
            ensureSection();
            mSection.showSection();
        }

        @Override
        public void setOnRowClickListener(OnRowClickListener listener) {
            throw new UnsupportedOperationException();
        }
    }

    public static class RowViewHolder<T> extends ItemViewHolder<T> {
        public RowViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Each item takes the full span count it is given. For example, a span of 2 returns 2, so
     * every row fills its line.
     */
    public abstract static class RowBinder<T, VH extends ItemViewHolder<T>> extends ItemBinder<T, VH> {
        @Override
        public int getSpanSize(int span) {
            return span;
        }
    }

    /**
     * Draws the theme's listDivider drawable beside each item of the sections it decorates.
     */
    static class DividerDecoration extends Decorator {
        public static final int HORIZONTAL = 0;
        public static final int VERTICAL = 1;

        private int orientation;
        private final Drawable divider;

        /**
         * A scratch Rect reused on every draw.
         */
        private final Rect bounds = new Rect();

        public DividerDecoration(MultiViewAdapter adapter, Context context, int orientation) {
            super(adapter);

            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
            divider = a.getDrawable(0);
            // A TypedArray must be recycled once its values have been read.
            a.recycle();

            setOrientation(orientation);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state, int itemViewPosition) {
            // Reserves space equal to the drawable's intrinsic size: below the item when vertical,
            // to its right when horizontal.
            if (orientation == VERTICAL) {
                addToRect(outRect, 0, 0, 0, divider.getIntrinsicHeight());
            } else {
                addToRect(outRect, 0, 0, divider.getIntrinsicWidth(), 0);
            }
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state, View child, int childAdapterPosition) {
            // drawHorizontal dereferences the layout manager, so nothing is drawn without one.
            if (parent.getLayoutManager() == null) {
                return;
            }

            if (orientation == VERTICAL) {
                drawVertical(canvas, parent, child);
            } else {
                drawHorizontal(canvas, parent, child);
            }
        }

        public void setOrientation(int orientation) {
            // Only 0 and 1 are accepted; for example, 2 throws.
            if (orientation != HORIZONTAL && orientation != VERTICAL) {
                throw new IllegalArgumentException(
                        "Invalid orientation. It should be either HORIZONTAL or VERTICAL");
            }
            this.orientation = orientation;
        }

        private void drawVertical(Canvas canvas, RecyclerView parent, View child) {
            // Saved so the padding clip below does not leak into later drawing.
            canvas.save();
            final int left;
            final int right;
            //noinspection AndroidLintNewApi
            if (parent.getClipToPadding()) {
                left = parent.getPaddingLeft();
                right = parent.getWidth() - parent.getPaddingRight();
                canvas.clipRect(left, parent.getPaddingTop(), right,
                        parent.getHeight() - parent.getPaddingBottom());
            } else {
                left = 0;
                right = parent.getWidth();
            }

            parent.getDecoratedBoundsWithMargins(child, bounds);
            // Adding the translation makes the divider follow an animating item. For example, a
            // bounds bottom of 300, translation 0 and a drawable height of 2 draw from 298 to 300,
            // inside the reserved offset.
            final int bottom = bounds.bottom + Math.round(ViewCompat.getTranslationY(child));
            final int top = bottom - divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
            canvas.restore();
        }

        private void drawHorizontal(Canvas canvas, RecyclerView parent, View child) {
            canvas.save();
            final int top;
            final int bottom;
            //noinspection AndroidLintNewApi
            if (parent.getClipToPadding()) {
                top = parent.getPaddingTop();
                bottom = parent.getHeight() - parent.getPaddingBottom();
                canvas.clipRect(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), bottom);
            } else {
                top = 0;
                bottom = parent.getHeight();
            }

            parent.getLayoutManager().getDecoratedBoundsWithMargins(child, bounds);
            // Same scheme on the x axis: the right edge plus translationX, extending left by the
            // drawable's intrinsic width.
            final int right = bounds.right + Math.round(ViewCompat.getTranslationX(child));
            final int left = right - divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
            canvas.restore();
        }
    }

    /**
     * onRowChange is for value-only updates. onRowHierarchyChange is for an item appearing or
     * disappearing, a decorator flag change, or a child being added.
     */
    interface OnRowChangeInternalListener {
        void onRowChange(Row row);

        void onRowHierarchyChange(Row row);
    }

    public interface OnRowClickListener {
        void onRowClicked(Row row);
    }
}
