/* Stand-in for sephiroth's xtooltip Tooltip (the library is not served): only what this app calls. */
package it.sephiroth.android.library.xtooltip;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A text in a popup next to an anchor view, closed by touches as its ClosePolicy says. The text
 * view takes the style given to the builder (text appearance, background, padding). This plain
 * stand-in draws no arrow and no overlay on the anchor.
 */
public class Tooltip {

    public enum Gravity {
        TOP, RIGHT
    }

    private final PopupWindow mPopup;
    private final View mAnchor;
    private final int mOffsetX;
    private final int mOffsetY;

    private Tooltip(Builder builder) {
        TextView textView = new TextView(builder.mContext, null, 0, builder.mStyleId);
        textView.setText(builder.mText);
        if (builder.mMaxWidth > 0) {
            textView.setMaxWidth(builder.mMaxWidth);
        }
        mAnchor = builder.mAnchor;
        mOffsetX = builder.mOffsetX;
        mOffsetY = builder.mOffsetY;
        mPopup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ClosePolicy policy = builder.mClosePolicy;
        // Focusable: a touch outside dismisses the popup and is consumed.
        mPopup.setFocusable(policy.outside && policy.consume);
        mPopup.setOutsideTouchable(policy.outside);
        textView.setOnTouchListener((v, event) -> {
            if (policy.inside && event.getAction() == MotionEvent.ACTION_DOWN) {
                mPopup.dismiss();
                return policy.consume;
            }
            return false;
        });
    }

    /**
     * Shows the tooltip on the given side of the parent view, kept inside the screen's width when
     * fitToScreen is set.
     */
    public void show(View parent, Gravity gravity, boolean fitToScreen) {
        View anchor = mAnchor != null ? mAnchor : parent;
        View content = mPopup.getContentView();
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        int x;
        int y;
        if (gravity == Gravity.TOP) {
            x = location[0] + (anchor.getWidth() - width) / 2;
            y = location[1] - height;
        } else {
            x = location[0] + anchor.getWidth();
            y = location[1] + (anchor.getHeight() - height) / 2;
        }
        x += mOffsetX;
        y += mOffsetY;
        if (fitToScreen) {
            Rect screen = new Rect();
            parent.getWindowVisibleDisplayFrame(screen);
            x = Math.max(screen.left, Math.min(x, screen.right - width));
        }
        mPopup.showAtLocation(parent, android.view.Gravity.NO_GRAVITY, x, y);
    }

    public static class Builder {

        private final Context mContext;
        private View mAnchor;
        private int mOffsetX;
        private int mOffsetY;
        private int mMaxWidth;
        private int mStyleId;
        private CharSequence mText;
        private ClosePolicy mClosePolicy = ClosePolicy.Companion.getTOUCH_ANYWHERE_CONSUME();

        public Builder(Context context) {
            mContext = context;
        }

        /** The view the tooltip points at, with an offset; follow is not supported here. */
        public Builder anchor(View view, int xoff, int yoff, boolean follow) {
            mAnchor = view;
            mOffsetX = xoff;
            mOffsetY = yoff;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            mMaxWidth = maxWidth;
            return this;
        }

        /** Accepted for the library's interface; this stand-in draws no arrow. */
        public Builder arrow(boolean arrow) {
            return this;
        }

        public Builder styleId(int styleId) {
            mStyleId = styleId;
            return this;
        }

        /** Accepted for the library's interface; this stand-in draws no overlay. */
        public Builder overlay(boolean overlay) {
            return this;
        }

        public Builder closePolicy(ClosePolicy policy) {
            mClosePolicy = policy;
            return this;
        }

        public Builder text(CharSequence text) {
            mText = text;
            return this;
        }

        public Tooltip create() {
            return new Tooltip(this);
        }
    }
}
