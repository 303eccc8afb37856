/*
 * Radio button drawn like ImageCheckBox: ImageCompoundButtonDelegate paints its android:button
 * image, horizontally centred, after the normal drawing, in place of the standard radio circle.
 */
package me.galrara.choicewidget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatRadioButton;

public class ImageRadioButton extends AppCompatRadioButton {
    private ImageCompoundButtonDelegate mDelegate;

    public ImageRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        /**
         * Now let a delegate handle the drawing work
         */
        mDelegate = new ImageCompoundButtonDelegate(context, attrs, this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mDelegate.draw(canvas);
    }
}
