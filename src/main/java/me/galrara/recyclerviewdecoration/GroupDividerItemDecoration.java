/*
 * Computes grid gutters like the span-based grid decoration, but items whose span size equals the
 * span count get no offsets at all. Every other item is offset as if it took one column, from its
 * span index and span group index. The item is found by layout position, and the class throws
 * unless a GridLayoutManager is in use. Spacing starts equal on both axes and can be set apart; a
 * drawable is taken from the theme's listDivider when none is given.
 */
package me.galrara.recyclerviewdecoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item divider for grid layouts. It used for support different side item offsets.
 * The spacing value is for item spacing. It not contains vertical or horizontal orientation.
 */
public class GroupDividerItemDecoration extends RecyclerView.ItemDecoration {
    private static final String TAG = "GridDividerItemDecoration";

    /**
     * Attribute list used to read the theme's list divider drawable.
     */
    public static final int[] ATTRS_DEFAULT = new int[] { android.R.attr.listDivider };

    private Context mContext;
    private int mSpacingVertical;
    private int mSpacingHorizontal;
    private boolean mIncludeEdge;

    private Drawable mDrawable;

    public GroupDividerItemDecoration(Context context, int spacing) {
        this(context, spacing, false);
    }

    public GroupDividerItemDecoration(Context context, int spacing, boolean includeEdge) {
        this(context, spacing, includeEdge, null);
    }

    public GroupDividerItemDecoration(Context context, int spacing, boolean includeEdge, Drawable drawable) {
        mContext = context;
        mSpacingVertical = spacing;
        mSpacingHorizontal = spacing;
        mIncludeEdge = includeEdge;
        mDrawable = drawable;

        if (mDrawable == null) {
            // Reads listDivider from the context's theme and recycles the TypedArray afterwards.
            final TypedArray a = mContext.obtainStyledAttributes(ATTRS_DEFAULT);
            mDrawable = a.getDrawable(0);
            a.recycle();
        }
    }

    /**
     * Span lookups need a GridLayoutManager, so any other layout manager throws here.
     */
    private GridLayoutManager getLayoutManagerOrThrow(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            return (GridLayoutManager) layoutManager;
        } else {
            throw new IllegalStateException("The GridItemDecoration require a GridLayoutManager.");
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The base call resets outRect to zero, which is what a full-row item keeps after the
        // early return.
        super.getItemOffsets(outRect, view, parent, state);
        GridLayoutManager layoutManager = getLayoutManagerOrThrow(parent);
        // Layout position comes from the latest layout pass rather than the adapter's current
        // data.
        int position = parent.getChildLayoutPosition(view);
        int spanCount = layoutManager.getSpanCount();
        GridLayoutManager.SpanSizeLookup sizeLookup = layoutManager.getSpanSizeLookup();

        // Items spanning the full row get no offsets.
        if (spanCount == sizeLookup.getSpanSize(position)) {
            return;
        }

        int groupIndex = sizeLookup.getSpanGroupIndex(position, spanCount);
        int spanIndex = sizeLookup.getSpanIndex(position, spanCount);

        if (mIncludeEdge) {
            // With spacing 40 and 4 spans, span 1 gets left 40-10=30 and right 2*40/4=20. The
            // right side always uses spanIndex+1, so an item spanning 2 columns at index 0 gets
            // right 10, as for one column.
            outRect.left = mSpacingHorizontal - spanIndex * mSpacingHorizontal / spanCount;
            outRect.right = (spanIndex + 1) * mSpacingHorizontal / spanCount;

            // First row gets a top offset and every row a bottom offset, so rows and both ends are
            // spaced.
            if (groupIndex == 0) {
                outRect.top = mSpacingVertical;
            }
            outRect.bottom = mSpacingVertical;
        } else {
            // Without edges, spacing 40 and 4 spans give span 0 left 0 right 30 and span 3 left 30
            // right 0, so inner gaps are 40 and edges 0.
            outRect.left = spanIndex * mSpacingHorizontal / spanCount;
            outRect.right = mSpacingHorizontal - (spanIndex + 1) * mSpacingHorizontal / spanCount;

            // Only rows after the first get a top offset, giving spacing between rows alone.
            if (groupIndex > 0) {
                outRect.top = mSpacingVertical;
            }
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    /**
     * Read on the next getItemOffsets call; items already laid out keep their offsets until
     * relaid.
     */
    public void setSpacingHorizontal(int spacingHorizontal) {
        mSpacingHorizontal = spacingHorizontal;
    }

    public void setSpacingVertical(int spacingVertical) {
        mSpacingVertical = spacingVertical;
    }
}
