/* Stand-in for SubtitleCollapsingToolbarLayout (an add-on to Material's appbar; not served): only what this app calls. */
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

/**
 * Material's CollapsingToolbarLayout with a subtitle. The layout draws the title itself; the
 * subtitle is shown by its Toolbar child.
 */
public class SubtitleCollapsingToolbarLayout extends CollapsingToolbarLayout {

    public SubtitleCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSubtitle(CharSequence subtitle) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Toolbar) {
                ((Toolbar) child).setSubtitle(subtitle);
                return;
            }
        }
    }
}
