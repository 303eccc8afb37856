/*
 * Paints a brand drawable behind an app bar's content. The drawable is scaled to the bar's width
 * with its aspect ratio kept, and it is placed in the parent's coordinates rather than the bar's
 * own.
 */
package fit.knowhatodo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import cn.belrimex.app4parents.R;

import com.google.android.material.appbar.AppBarLayout;

public class StyledAppBarLayout extends AppBarLayout {

    public StyledAppBarLayout(Context context) {
        super(context);
    }

    public StyledAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // Shifting by minus the view's position puts the drawable's origin at the parent's
        // top-left, so the image lines up with the parent even when the bar is offset.
        canvas.translate(-getX(), -getY());
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.background_brand);
        int w = getWidth();
        int h = getHeight();

        // Scale the drawable to the full width, keeping its aspect ratio
        int w0 = drawable.getIntrinsicWidth();
        int h0 = drawable.getIntrinsicHeight();
        // Multiplying before dividing keeps integer precision: a 720 by 400 drawable on a
        // 1080-wide bar gets a height of 400*1080/720 = 600.
        int adjustedHeight = h0 * w / w0;

        drawable.setBounds(0, 0, w, adjustedHeight);
        drawable.draw(canvas);
        // restore undoes the translation, so later drawing uses the view's own coordinates.
        canvas.restore();
    }
}
