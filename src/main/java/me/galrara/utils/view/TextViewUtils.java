/*
 * Moves a TextView's start or end compound drawable so it lines up with the first line of text
 * instead of sitting in the vertical middle. alignDrawableTop reads the four relative drawables,
 * replaces the chosen slot with a GravityDrawable from wrap, and writes all four back.
 * GravityDrawable forwards size, alpha, color filter, opacity and state to the drawable it holds.
 * On each draw it translates the canvas by an offset worked out from the TextView's height,
 * padding, first line bounds and font metrics.
 */
package me.galrara.utils.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.TextViewCompat;

/**
 * 文字显示相关的工具类
 */
public class TextViewUtils {

    private static final int START = 0;
    private static final int TOP = 1;
    private static final int END = 2;
    private static final int BOTTOM = 3;

    private static boolean DEBUG = false;

    private TextViewUtils() {}

    public static void alignDrawableStartTop(@NonNull TextView tv) {
        alignDrawableTop(tv, START);
    }

    public static void alignDrawableEndTop(@NonNull TextView tv) {
        alignDrawableTop(tv, END);
    }

    /**
     * 使图标与文字顶部对齐
     *
     * @param tv     文字 View
     * @param offset start 或 end
     */
    private static void alignDrawableTop(@NonNull TextView tv, int offset) {
        // 获取 drawable
        Drawable[] d = TextViewCompat.getCompoundDrawablesRelative(tv);

        // 使用 GravityDrawable 包装目标 drawable
        // 注意定义的常量值与返回数组下标的对应关系
        if (offset == START || offset == END) {
            // An empty slot stays null, so a TextView without that drawable simply gets its
            // existing drawables set again.
            d[offset] = d[offset] == null ? null : wrap(tv, d[offset]);
        } else {
            // Only START and END are accepted, and TOP or BOTTOM throw here.
            throw new IllegalArgumentException();
        }

        // 重新设置 drawable
        TextViewCompat.setCompoundDrawablesRelative(tv, d[START], d[TOP], d[END], d[BOTTOM]);
    }

    /**
     * 用 GravityDrawable 包装原始的 drawable，若原始 drawable 已被包装过，则不再进行处理。
     *
     * @param drawable 原始的 drawable
     * @return 返回被包装的 drawable
     */
    public static Drawable wrap(@NonNull TextView tv, @NonNull Drawable drawable) {
        // Returning an already wrapped drawable unchanged keeps repeated alignment calls from
        // nesting wrappers.
        if (drawable instanceof GravityDrawable) {
            return drawable;
        }

        Drawable wrapped = new GravityDrawable(tv, drawable);

        // Both bounds are set to intrinsic size because setCompoundDrawablesRelative uses each
        // drawable's current bounds rather than measuring it.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        wrapped.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        return wrapped;
    }

    public static class GravityDrawable extends Drawable {
        private final Drawable mDrawable;
        private final TextView mTextView;
        private final Rect mRect;
        private final Rect mDrawableRect;

        private Paint mPaint4Debug;

        public GravityDrawable(@NonNull TextView tv, @NonNull Drawable d) {
            mTextView = tv;
            mRect = new Rect();
            mDrawable = d;

            mDrawableRect = new Rect();
            // This rect is the drawable at its intrinsic size at the origin, and its centerY is
            // what gets matched to the text band in draw.
            mDrawableRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

            if (DEBUG) {
                mPaint4Debug = new Paint();
                mPaint4Debug.setColor(Color.DKGRAY);
                mPaint4Debug.setAlpha(51);
                mPaint4Debug.setAntiAlias(true);
                mPaint4Debug.setDither(true);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return mDrawable.getIntrinsicWidth();
        }

        @Override
        public int getIntrinsicHeight() {
            return mDrawable.getIntrinsicHeight();
        }


        @Override
        public void draw(Canvas canvas) {
            final int main_bottom = mTextView.getPaddingTop();
            final int main_top = mTextView.getHeight();
            final int main_height = mDrawable.getIntrinsicHeight();
            // For height 100, paddingTop 10, paddingBottom 10 and drawable height 20, this gives
            // (-100 + 20 + 10 + 10) / 2 = -30.
            final int main_y = (-main_top + main_height + main_bottom
                    + mTextView.getPaddingBottom()) / 2;

            // mRect is reused on every draw. getLineBounds fills it with the first line's box, and
            // its untrimmed height is kept in line_h0.
            mTextView.getLineBounds(0, mRect);
            final int line_h0 = mRect.height();

            // Check：TextView 布局的“认知高度”和实际占用的高度
            final float ratio = (float) mRect.height() / mTextView.getLineHeight();
            final Paint.FontMetrics fm = mTextView.getPaint().getFontMetrics();
            // ratio scales the font metric gaps to the line's real height, so lowering the top by
            // ascent minus top and raising the bottom by bottom minus descent leaves mRect
            // covering only the ascent-to-descent band.
            mRect.top += (fm.ascent - fm.top) * ratio;
            mRect.bottom -= (fm.bottom - fm.descent) * ratio;
            // 减去顶部内间距
            mRect.offset(0, -main_bottom);
            // 线框
            if (mPaint4Debug != null) {
                canvas.save();

                getBounds();

                // 对齐方向
                canvas.translate(0, main_y);
                // Fill
                canvas.drawRect(0, mRect.top, canvas.getWidth(), mRect.bottom, mPaint4Debug);

                canvas.restore();
            }


            // When the first line is taller than the drawable, the drawable is also shifted by the
            // gap between the band's center and its own. For a band center of 25 and a drawable
            // center of 10, that adds 15 to main_y. Otherwise only main_y applies.
            canvas.save();

            // 对齐方向
            canvas.translate(0, line_h0 > main_height ?
                    main_y + (mRect.centerY() - mDrawableRect.centerY()) : main_y);

            if (mPaint4Debug != null) {
                canvas.drawRect(mDrawableRect, mPaint4Debug);
            }

            // The wrapped drawable keeps the bounds set in wrap, so the canvas translation alone
            // decides where it lands.
            mDrawable.draw(canvas);

            canvas.restore();
        }


        @Override
        public void setAlpha(int alpha) {
            mDrawable.setAlpha(alpha);
        }


        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mDrawable.setColorFilter(colorFilter);
        }


        @Override
        public int getOpacity() {
            return mDrawable.getOpacity();
        }


        @Override
        public boolean setState(int[] stateSet) {
            return mDrawable.setState(stateSet);
        }


        @Override
        public int[] getState() {
            return mDrawable.getState();
        }


        @Override
        public void jumpToCurrentState() {
            mDrawable.jumpToCurrentState();
        }
    }
}
