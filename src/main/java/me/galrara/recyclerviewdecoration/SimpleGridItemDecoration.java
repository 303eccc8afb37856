/*
 * Gives every item half the spacing on each side, so neighbouring items end up one full spacing
 * apart. Because that also puts half a spacing at the outer edges, offsetPadding shifts the
 * RecyclerView's own padding by half a spacing: outward to make the edge a full spacing when
 * includeEdge is set, inward to cancel the half gap otherwise. offsetPadding adds to the current
 * padding, so each call shifts it again.
 */
package me.galrara.recyclerviewdecoration;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item divider for grid layouts.
 * The spacing value is for item spacing. It not contains vertical or horizontal orientation.
 * Call {@link #offsetPadding(RecyclerView)} to adjust the RecyclerView padding,
 * so that the edge will meet the require.
 */
public class SimpleGridItemDecoration extends RecyclerView.ItemDecoration {
    private Context mContext;

    private int mSpacingVertical;
    private int mSpacingHorizontal;
    private boolean mIncludeEdge;

    public SimpleGridItemDecoration(Context context, int spacing) {
        this(context, spacing, false);
    }

    public SimpleGridItemDecoration(Context context, int spacing, boolean includeEdge) {
        mContext = context;
        mSpacingVertical = spacing;
        mSpacingHorizontal = spacing;
        mIncludeEdge = includeEdge;
    }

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
        super.getItemOffsets(outRect, view, parent, state);
        // Integer halving: spacing 25 gives 12 per side, so the gap between items is 24.
        outRect.left = outRect.right = mSpacingHorizontal / 2;
        outRect.top = outRect.bottom = mSpacingVertical / 2;
    }

    public void offsetPadding(RecyclerView parent) {
        Rect parentPadding = getViewPadding(parent);
        // Each side is moved by the same half spacing that items receive, added on top of the
        // current padding.
        parentPadding.left += getParentHorizontalPaddingOffset();
        parentPadding.top += getParentVerticalPaddingOffset();
        parentPadding.right += getParentHorizontalPaddingOffset();
        parentPadding.bottom += getParentVerticalPaddingOffset();
        setViewPadding(parent, parentPadding);
    }

    private Rect getViewPadding(View view) {
        int start, end;
        // On API 17 and above, start and end padding are read so right-to-left layouts keep their
        // sides; older versions use left and right. The returned Rect stores start and end in its
        // left and right fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            start = view.getPaddingStart();
            end = view.getPaddingEnd();
        } else {
            start = view.getPaddingLeft();
            end = view.getPaddingRight();
        }
        int top = view.getPaddingTop();
        int bottom = view.getPaddingBottom();
        return new Rect(start, top, end, bottom);
    }

    private void setViewPadding(View view, Rect padding) {
        // Writes back relative padding when start and end were read, matching getViewPadding's use
        // of the Rect fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            view.setPaddingRelative(padding.left, padding.top, padding.right, padding.bottom);
        } else {
            view.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }
    }

    public int getParentHorizontalPaddingOffset() {
        // With spacing 20 this is +10 with edges, making the outer gap 10 padding plus 10 item
        // offset, or -10 without, cancelling the item's half offset; 25 gives +12 or -12.
        return (mIncludeEdge ? 1 : -1) * mSpacingHorizontal / 2;
    }

    public int getParentVerticalPaddingOffset() {
        // Same rule as the horizontal offset, applied to top and bottom padding with the vertical
        // spacing.
        return (mIncludeEdge ? 1 : -1) * mSpacingVertical / 2;
    }
}
