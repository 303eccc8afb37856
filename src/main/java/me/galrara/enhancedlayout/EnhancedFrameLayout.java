package me.galrara.enhancedlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

public class EnhancedFrameLayout extends FrameLayout {

    public EnhancedFrameLayout(Context context) {
        super(context);
    }

    public EnhancedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnhancedFrameLayout(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public EnhancedFrameLayout(Context context, AttributeSet attrs,
                               int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Gets fraction of translation of x by dividing with the width of
     * view.
     *
     * @return fraction x
     */
    public float getFractionX() {
        float translationX = ViewCompat.getTranslationX(this);
        int width = getWidth();

        // Before layout the width is 0. Returning 0 avoids a NaN or infinite result from the float
        // division.
        return width != 0 ? translationX / width : 0;
    }

    /**
     * Sets fraction of translation x by multiplying with the width of
     * view.
     */
    public void setFractionX(float fractionX) {
        int width = getWidth();
        // Uses the current width, so before layout the translation is always 0. With a width of
        // 200, a fraction of 0.5 moves the view 100 px.
        ViewCompat.setTranslationX(this, width * fractionX);
    }

}
