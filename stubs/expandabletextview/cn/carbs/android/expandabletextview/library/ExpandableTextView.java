/* Stand-in for carbs' ExpandableTextView (the library is not served): only what this app calls. */
package cn.carbs.android.expandabletextview.library;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text view that shows the first lines of a long text and all of it after a tap; another tap
 * shrinks it again. A text that fits those lines is not tappable.
 */
public class ExpandableTextView extends AppCompatTextView {

    public static final int STATE_SHRINK = 0;
    public static final int STATE_EXPAND = 1;

    private static final int MAX_LINES_ON_SHRINK = 3;

    private int mExpandState = STATE_SHRINK;
    private OnExpandListener mExpandListener;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> toggle());
        applyState();
    }

    public void setExpandListener(OnExpandListener listener) {
        mExpandListener = listener;
    }

    /**
     * Binds a recycled row: the text, the width the view has (0 before its first layout, when
     * the text counts as long) and STATE_SHRINK or STATE_EXPAND.
     */
    public void updateForRecyclerView(CharSequence text, int futureTextViewWidth, int expandState) {
        mExpandState = expandState;
        setText(text);
        int width = futureTextViewWidth - getPaddingLeft() - getPaddingRight();
        boolean tooLong = width <= 0 || StaticLayout.Builder
                .obtain(text, 0, text.length(), getPaint(), width)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .build()
                .getLineCount() > MAX_LINES_ON_SHRINK;
        setClickable(tooLong);
        applyState();
    }

    private void toggle() {
        mExpandState = mExpandState == STATE_EXPAND ? STATE_SHRINK : STATE_EXPAND;
        applyState();
        if (mExpandListener != null) {
            if (mExpandState == STATE_EXPAND) {
                mExpandListener.onExpand(this);
            } else {
                mExpandListener.onShrink(this);
            }
        }
    }

    private void applyState() {
        boolean expanded = mExpandState == STATE_EXPAND;
        setMaxLines(expanded ? Integer.MAX_VALUE : MAX_LINES_ON_SHRINK);
        setEllipsize(expanded ? null : TextUtils.TruncateAt.END);
    }

    public interface OnExpandListener {

        void onExpand(ExpandableTextView view);

        void onShrink(ExpandableTextView view);
    }
}
