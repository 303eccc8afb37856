/*
 * Draws one drawable behind a RecyclerView's items, scaled to the list's width and shifted by the
 * scroll offset so that it scrolls with the content.
 */
package fit.knowhatodo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

public class FabricPaintingDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDrawable;

    public FabricPaintingDecoration(Drawable d) {
        mDrawable = d;
    }

    public FabricPaintingDecoration(Context context, @DrawableRes int drawableResId) {
        this(ContextCompat.getDrawable(context, drawableResId));
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(canvas, parent, state);

        canvas.save();
        // Subtracting the scroll offset moves the image up in step with the content. With width
        // 1080, a 540x300 image and offset 200, the bounds run from -200 to 400.
        int offset = parent.computeVerticalScrollOffset();

        final int width = parent.getWidth();
        final int height = parent.getHeight();
        final int iw = mDrawable.getIntrinsicWidth();
        final int ih = mDrawable.getIntrinsicHeight();
        int displayHeight = width * ih / iw;
        mDrawable.setBounds(0, -offset, width, displayHeight - offset);
        mDrawable.draw(canvas);

        canvas.restore();
    }

}
