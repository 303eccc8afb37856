package me.galrara.enhancedlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * A FrameLayout that takes the system window insets for itself: it draws its insetForeground
 * (a scrim) over the inset areas and reports the insets to an {@link OnInsetsCallback}.
 * <p>
 * By default the children are kept out of the insets by padding. After
 * setWillMeasureByDefault(true) they are measured and laid out over the whole frame, under the
 * system bars, and the callback moves whatever must stay clear of them.
 */
public class ScrimInsetsFrameLayout extends FrameLayout {

    private final Rect mInsets = new Rect();
    private final Rect mPadding = new Rect();
    private final Rect mTempRect = new Rect();
    private Drawable mInsetForeground;
    private boolean mWillMeasureByDefault;
    private OnInsetsCallback mOnInsetsCallback;

    public ScrimInsetsFrameLayout(Context context) {
        this(context, null);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrimInsetsFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsFrameLayout,
                defStyleAttr, R.style.Widget_Design_ScrimInsetsFrameLayout);
        mInsetForeground = a.getDrawable(R.styleable.ScrimInsetsFrameLayout_insetForeground);
        a.recycle();
        // The padding from the layout, kept under any inset padding.
        mPadding.set(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom());

        ViewCompat.setOnApplyWindowInsetsListener(this, (v, insets) -> {
            onInsetsChanged(insets);
            return insets.consumeSystemWindowInsets();
        });
    }

    /**
     * @param willMeasureByDefault true to lay the children out under the system bars, false (the
     *                             default) to pad them clear of the insets.
     */
    public void setWillMeasureByDefault(boolean willMeasureByDefault) {
        mWillMeasureByDefault = willMeasureByDefault;
        applyInsetsPadding();
    }

    /**
     * The callback is called on every insets dispatch, after the frame has taken the insets.
     */
    public void setOnInsetsCallback(OnInsetsCallback onInsetsCallback) {
        mOnInsetsCallback = onInsetsCallback;
    }

    private void onInsetsChanged(WindowInsetsCompat insets) {
        mInsets.set(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        applyInsetsPadding();
        setWillNotDraw(!hasScrim());
        ViewCompat.postInvalidateOnAnimation(this);
        if (mOnInsetsCallback != null) {
            mOnInsetsCallback.onInsetsChanged(mInsets);
        }
    }

    private void applyInsetsPadding() {
        int factor = mWillMeasureByDefault ? 0 : 1;
        setPadding(mPadding.left + factor * mInsets.left, mPadding.top + factor * mInsets.top,
                mPadding.right + factor * mInsets.right,
                mPadding.bottom + factor * mInsets.bottom);
    }

    private boolean hasScrim() {
        return mInsetForeground != null
                && (mInsets.left | mInsets.top | mInsets.right | mInsets.bottom) != 0;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!hasScrim()) {
            return;
        }
        // One strip per side, drawn over the content: top and bottom span the full width, left
        // and right fill the height between them.
        int width = getWidth();
        int height = getHeight();
        int save = canvas.save();
        canvas.translate(getScrollX(), getScrollY());
        drawStrip(canvas, 0, 0, width, mInsets.top);
        drawStrip(canvas, 0, height - mInsets.bottom, width, height);
        drawStrip(canvas, 0, mInsets.top, mInsets.left, height - mInsets.bottom);
        drawStrip(canvas, width - mInsets.right, mInsets.top, width, height - mInsets.bottom);
        canvas.restoreToCount(save);
    }

    private void drawStrip(Canvas canvas, int left, int top, int right, int bottom) {
        mTempRect.set(left, top, right, bottom);
        if (!mTempRect.isEmpty()) {
            mInsetForeground.setBounds(mTempRect);
            mInsetForeground.draw(canvas);
        }
    }
}
