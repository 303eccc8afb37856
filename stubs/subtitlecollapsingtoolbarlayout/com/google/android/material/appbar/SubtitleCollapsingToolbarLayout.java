/* Stand-in for SubtitleCollapsingToolbarLayout (an add-on to Material's appbar; not served): only what this app calls. */
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Material's CollapsingToolbarLayout with a subtitle. The layout draws the title itself; the
 * subtitle is a text view of its own under the expanded title, which it lifts by its height, and
 * it hides while the bar is collapsed.
 */
public class SubtitleCollapsingToolbarLayout extends CollapsingToolbarLayout {

    private final TextView mSubtitleView;

    public SubtitleCollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSubtitleView = new TextView(context);
        mSubtitleView.setSingleLine();
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.START);
        params.setMarginStart(getExpandedTitleMarginStart());
        addView(mSubtitleView, params);
        setExpandedTitleMarginBottom(getExpandedTitleMarginBottom());
    }

    public void setSubtitle(CharSequence subtitle) {
        mSubtitleView.setText(subtitle);
    }

    @Override
    public void setExpandedTitleMarginBottom(int margin) {
        ((LayoutParams) mSubtitleView.getLayoutParams()).bottomMargin = margin;
        mSubtitleView.measure(0, 0);
        super.setExpandedTitleMarginBottom(margin + mSubtitleView.getMeasuredHeight());
    }

    @Override
    public void setScrimsShown(boolean shown, boolean animate) {
        super.setScrimsShown(shown, animate);
        mSubtitleView.setVisibility(shown ? INVISIBLE : VISIBLE);
    }
}
