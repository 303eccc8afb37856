/*
 * Lays out its children as a horizontal row of equally weighted buttons, and switches to a
 * vertical stack when more than two children are visible. The choice is made again on every
 * measure pass and applied before the superclass measures. The current mode is read back from the
 * orientation rather than kept in a field.
 */
package fit.knowhatodo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.lihang.R;

import me.galrara.utils.app.ThemeUtils;

public class ButtonBarLayout extends LinearLayoutCompat {

    public ButtonBarLayout(Context context) {
        super(context);
    }

    public ButtonBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ButtonBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // setStacked is called only when the mode changes, because each call reorders children;
        // calling it on every pass would keep swapping them.
        boolean stack = shouldSetStacked();
        if (stack) {
            if (!isStacked()) {
                setStacked(true);
            }
        } else if (isStacked()) {
            setStacked(false);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private boolean shouldSetStacked() {
        // Only VISIBLE children count, so three children with one of them hidden stay in a
        // horizontal row.
        int visibility = 0;
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            if (getChildAt(i).getVisibility() == VISIBLE) {
                visibility++;
            }
        }
        return visibility > 2;
    }

    private void setStacked(boolean stacked) {
        setOrientation(stacked ? LinearLayoutCompat.VERTICAL : LinearLayoutCompat.HORIZONTAL);
        setDividerDrawable(ThemeUtils.getDrawable(getContext(), stacked
                ? android.R.attr.dividerHorizontal : android.R.attr.dividerVertical));

        View spacer = findViewById(R.id.spacer);
        if (spacer != null) {
            spacer.setVisibility(stacked ? View.GONE : View.INVISIBLE);
        }

        // This runs once per mode change, so the last two children swap each time: A, B, C becomes
        // A, C, B on stacking and A, B, C again on unstacking.
        final int childCount = getChildCount();
        // Bring the second-to-last child to the end (top)
        bringChildToFront(getChildAt(childCount - 2));

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            LinearLayoutCompat.LayoutParams layoutParams
                    = (LinearLayoutCompat.LayoutParams) child.getLayoutParams();
            // Stacked buttons span the full width. In a row, width 0 with weight 1 gives each
            // child an equal share, so two buttons get half each.
            if (stacked) {
                layoutParams.width = LinearLayoutCompat.LayoutParams.MATCH_PARENT;
                layoutParams.weight = 0f;
            } else {
                layoutParams.width = 0;
                layoutParams.weight = 1f;
            }
            child.setLayoutParams(layoutParams);
        }
    }

    private boolean isStacked() {
        return getOrientation() == LinearLayoutCompat.VERTICAL;
    }
}
