/* Stand-in for BlurView (the library is not served): only what this app calls. */
package eightbitlab.com.blurview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A frame that shows its children over a plain translucent white veil instead of a blurred copy
 * of what lies behind it; the larger the blur radius, the denser the veil.
 */
public class BlurView extends FrameLayout {

    private boolean mBlurEnabled;
    private int mVeilColor;

    public BlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        setBlurRadius(16f);
    }

    /** Starts the veil; the root, whose content the real view blurs, is not read. */
    public BlurView setupWith(ViewGroup rootView) {
        return setBlurEnabled(true);
    }

    /** Accepted for the library's interface: nothing is captured, so nothing is cleared. */
    public BlurView setFrameClearDrawable(Drawable frameClearDrawable) {
        return this;
    }

    /** Accepted for the library's interface: the veil needs no renderer. */
    public BlurView setBlurAlgorithm(BlurAlgorithm algorithm) {
        return this;
    }

    public BlurView setBlurRadius(float radius) {
        int alpha = Math.round(Math.min(Math.max(radius, 0f), 25f) / 25f * 200);
        mVeilColor = Color.argb(alpha, 255, 255, 255);
        invalidate();
        return this;
    }

    /** Accepted for the library's interface: the veil does not follow the content. */
    public BlurView setBlurAutoUpdate(boolean enabled) {
        return this;
    }

    /** Accepted for the library's interface: the veil does not follow the content. */
    public BlurView setHasFixedTransformationMatrix(boolean hasFixedTransformationMatrix) {
        return this;
    }

    public BlurView setBlurEnabled(boolean enabled) {
        mBlurEnabled = enabled;
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBlurEnabled) {
            canvas.drawColor(mVeilColor);
        }
    }
}
