/*
 * Takes a compound button's android:button drawable out of the standard slot and paints it itself.
 * The constructor keeps the drawable and blanks the button's own; draw, called after the button's
 * onDraw, syncs the drawable to the button's state and places it at intrinsic size, aligned
 * vertically by the button's gravity.
 */
package me.galrara.choicewidget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;

public class ImageCompoundButtonDelegate {
    private static final String TAG = "ImageCompoundButtonDelegate";

    private static final int[] ANDROID_ATTRS = new int[] {
            android.R.attr.button
    };
    private CompoundButton mButton;
    private Drawable mButtonDrawable;

    public ImageCompoundButtonDelegate(Context context, AttributeSet attrs, CompoundButton button) {
        TypedArray androidAttrs = context.obtainStyledAttributes(attrs, ANDROID_ATTRS, 0, 0);
        mButtonDrawable = androidAttrs.getDrawable(0);
        mButton = button;

        // A transparent button drawable stops the widget from painting its own check mark, leaving
        // only draw's image visible.
        mButton.setButtonDrawable(android.R.color.transparent);

        androidAttrs.recycle();
    }

    public void draw(Canvas canvas) {
        if (mButtonDrawable != null) {
            // Copies the button's drawable state so a selector shows the checked, pressed or
            // focused image.
            mButtonDrawable.setState(mButton.getDrawableState());

            int left, top;
            int drawableHeight = mButtonDrawable.getIntrinsicHeight();

            // Any vertical gravity other than CENTER_VERTICAL or BOTTOM puts the image at the top.
            // E.g. a 100 px tall button with a 40 px drawable, centred, gives top 30.
            switch (mButton.getGravity() & Gravity.VERTICAL_GRAVITY_MASK) {
                default:
                case Gravity.TOP:
                    top = 0;
                    break;
                case Gravity.CENTER_VERTICAL:
                    top = (mButton.getHeight() - drawableHeight) / 2;
                    break;
                case Gravity.BOTTOM:
                    top = mButton.getHeight() - drawableHeight;
                    break;
            }

            int drawableWidth = mButtonDrawable.getIntrinsicWidth();
            left = (mButton.getWidth() - drawableWidth) / 2;

            /**
             * Only horizontally centered drawables are supported
             */

            mButtonDrawable.setBounds(left, top, left + drawableWidth, top + drawableHeight);

            mButtonDrawable.draw(canvas);
        }
    }
}
