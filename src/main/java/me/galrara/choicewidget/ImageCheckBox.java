/*
 * Check box whose standard check mark is replaced by its android:button image, which
 * ImageCompoundButtonDelegate paints, horizontally centred, after the normal drawing on every
 * onDraw.
 */
package me.galrara.choicewidget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class ImageCheckBox extends AppCompatCheckBox {
    private ImageCompoundButtonDelegate mDelegate;

    public ImageCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        /**
         * Hide checkBox
         */
        mDelegate = new ImageCompoundButtonDelegate(context, attrs, this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mDelegate.draw(canvas);
    }
}
