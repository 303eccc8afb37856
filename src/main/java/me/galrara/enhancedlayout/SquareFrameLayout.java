package me.galrara.enhancedlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * This class makes width equals height.
 *
 */
public class SquareFrameLayout extends FrameLayout {

    /**
     * These are read as integers from the stretchMode attribute, so their values must stay in step
     * with it.
     */
    public static final int STRETCH_MAX_SIZE    = 0;
    public static final int STRETCH_DATUM_WIDTH = 1;
    public static final int STRETCH_DATUM_HEIGHT= 2;
    public static final int STRETCH_MIN_SIZE    = 3;

    private int mStretchMode = STRETCH_MAX_SIZE;

    public SquareFrameLayout(Context context) {
        super(context, null);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SquareFrameLayout);
        // Without the attribute, or through the one-argument constructor, the mode stays
        // STRETCH_MAX_SIZE.
        mStretchMode = a.getInt(R.styleable.SquareFrameLayout_stretchMode, STRETCH_MAX_SIZE);
        a.recycle();
    }

    /**
     * Which mode to make <var>width</var> equals <var>height</var>.
     *
     * @param mode  one of the integral constants listed below, defaulted to {@link #STRETCH_MAX_SIZE}:
     *              <ul>
     *              <li>{@link #STRETCH_MAX_SIZE}: select the max between <var>width</var> and <var>height</var> as the size of the view;
     *              <li>{@link #STRETCH_MIN_SIZE}: select the min between <var>width</var> and <var>height</var> as the size of the view;
     *              <li>{@link #STRETCH_DATUM_WIDTH}: select the value of <var>width</var> as the size of the view;
     *              <li>{@link #STRETCH_DATUM_HEIGHT}: select the value of <var>height</var> as the size of the view.
     *              </ul>
     */
    public void setStretchMode(int mode) {
        if (mode != mStretchMode) {
            mStretchMode = mode;

            requestLayout();
            invalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass measures with the parent's specs to learn the natural width and height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Use one value of width/height as the exact measure spec for both.

        int exact;
       switch (mStretchMode)
       {
           case STRETCH_DATUM_WIDTH:
               exact = getMeasuredWidth();
               break;
           case STRETCH_DATUM_HEIGHT:
               exact = getMeasuredHeight();
               break;
           case STRETCH_MIN_SIZE:
               exact = getMeasuredWidth() < getMeasuredHeight() ?
                       getMeasuredWidth() : getMeasuredHeight();
               break;
           case STRETCH_MAX_SIZE:
           // Unknown modes fall back to the larger side.
           default:
               exact = getMeasuredWidth() > getMeasuredHeight() ?
                       getMeasuredWidth() : getMeasuredHeight();
       }

        // Both sides become exact. For 300 x 200, max gives 300 x 300 and min gives 200 x 200. The
        // parent's limits are not applied again, so the square may exceed them.
        int measureSpec = MeasureSpec.makeMeasureSpec(exact, MeasureSpec.EXACTLY);

        super.onMeasure(measureSpec, measureSpec);
    }
}
