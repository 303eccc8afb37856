/*
 * Radio group that places its children in wrapped rows instead of one line. onMeasure walks the
 * children to find the widest row and the sum of row heights. onLayout repeats the same wrapping
 * against the final width, stores the rows in mAllViews and mLineHeight, then places each row left
 * to right below the previous one. Margins count toward each child's slot, and radio checking
 * stays as RadioGroup provides it.
 */
package me.galrara.choicewidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

public class RadioFlow extends RadioGroup {

    /**
     * Rebuilt on every onLayout: the child views of each row and, at the same index, that row's
     * height including vertical margins.
     */
    private List<List<View>> mAllViews = new ArrayList<>();
    private List<Integer> mLineHeight = new ArrayList<>();

    public RadioFlow(Context context) {
        super(context);
    }

    public RadioFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);

        int width = 0;
        int height = 0;

        int lineWidth = 0;
        int lineHeight = 0;

        int cCount = getChildCount();

        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // A child whose slot would overflow the width inside the padding starts a new row.
            // E.g. with 300 px available and slots of 120, 120 and 100, the third makes 340, so
            // the rows are 240 and 100 wide and width becomes 240 plus padding.
            if (lineWidth + childWidth > sizeWidth - getPaddingLeft() - getPaddingRight()) {
                width = Math.max(width, lineWidth);
                height += lineHeight;

                /*
                 * Reset lineWidth and lineHeight
                 */
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }

            // The last row is never closed by an overflow, so its size is added here; with no
            // children, width and height stay 0 before padding.
            if (i == cCount - 1) {
                width = Math.max(lineWidth, width);
                height += lineHeight;
            }
        }

        /*
         * Use the given size if the mode is exactly
         */
        width = modeWidth == MeasureSpec.EXACTLY ? sizeWidth :
                width + getPaddingLeft() + getPaddingRight();
        // AT_MOST and UNSPECIFIED both take the content size plus padding, not limited to the spec
        // size.
        height = modeHeight == MeasureSpec.EXACTLY ? sizeHeight :
                height + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Cleared so rows from a previous layout pass are not reused.
        mAllViews.clear();
        mLineHeight.clear();

        int width = getWidth();

        // Current line size
        int lineWidth = 0;
        int lineHeight = 0;
        List<View> lineViews = new ArrayList<>();

        int cCount = getChildCount();

        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            // Same wrap rule as onMeasure but against getWidth(). A first child wider than the row
            // first closes an empty row of height 0, which adds no vertical offset.
            if (childWidth + lineWidth + lp.leftMargin + lp.rightMargin >
                    width - getPaddingLeft() - getPaddingRight()) {
                mLineHeight.add(lineHeight);
                mAllViews.add(lineViews);
                lineHeight = childHeight + lp.topMargin + lp.bottomMargin;
                lineViews = new ArrayList<>();
                lineWidth = 0;
            }

            lineWidth += childWidth + lp.leftMargin + lp.rightMargin;
            lineHeight = Math.max(lineHeight, childHeight + lp.topMargin + lp.bottomMargin);

            lineViews.add(child);
        }

        // Closes the final row, which is added even when there are no children.
        mLineHeight.add(lineHeight);
        mAllViews.add(lineViews);

        int left2 = getPaddingLeft();
        int top2 = getPaddingTop();

        int lineNum = mAllViews.size();

        for (int i = 0; i < lineNum; i++) {
            lineViews = mAllViews.get(i);
            lineHeight = mLineHeight.get(i);

            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);
                // GONE children are skipped when placed and do not move the x position, though
                // their measured size still took part in the wrapping above.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

                int lc = left2 + lp.leftMargin;
                int tc = top2 + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();

                child.layout(lc, tc, rc, bc);

                left2 += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }

            // Each row restarts at the left padding and begins below the previous row's tallest
            // slot.
            left2 = getPaddingLeft();

            top2 += lineHeight;
        }
    }
}
