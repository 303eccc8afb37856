/*
 * Paints a fixed drawable over the app bar after its normal drawing, scaled to the bar's width,
 * with the height taken from the drawable's aspect ratio.
 */
package fit.knowhatodo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import cn.belrimex.app4parents.R;

import com.google.android.material.appbar.AppBarLayout;

public class FabricPaintingAppBarLayout extends AppBarLayout {

    public FabricPaintingAppBarLayout(Context context) {
        super(context);
    }

    public FabricPaintingAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Shifting by minus the view's position draws in parent coordinates, so when the bar moves
        // the image stays put.
        canvas.translate(-getX(), -getY());
        Drawable d = ContextCompat.getDrawable(getContext(), R.drawable.ab_background_exercise_report_1);
        final int width = getWidth();
        final int height = getHeight();
        final int iw = d.getIntrinsicWidth();
        final int ih = d.getIntrinsicHeight();
        // Width 1080 with a 540x300 image gives 1080*300/540 = 600. The intrinsic width is a
        // divisor and must be positive.
        int displayHeight = width * ih / iw;
        d.setBounds(0, 0, width, displayHeight);
        d.draw(canvas);
        canvas.restore();
    }

}
