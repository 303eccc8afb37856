/* Stand-in for DecoView's SeriesItem (the library is not served): only what this app calls. */
package com.hookedonplay.decoviewlib.charts;

/**
 * How one arc of a DecoView looks and the range its position runs over.
 */
public class SeriesItem {

    private final Builder mBuilder;

    private SeriesItem(Builder builder) {
        mBuilder = builder;
    }

    public int getColor() {
        return mBuilder.color;
    }

    /** The colour the arc fades to at its end; the same as getColor for a plain arc. */
    public int getSecondaryColor() {
        return mBuilder.secondaryColor;
    }

    public float getMinValue() {
        return mBuilder.minValue;
    }

    public float getMaxValue() {
        return mBuilder.maxValue;
    }

    public float getInitialValue() {
        return mBuilder.initialValue;
    }

    public boolean getInitialVisibility() {
        return mBuilder.initialVisibility;
    }

    public float getLineWidth() {
        return mBuilder.lineWidth;
    }

    public boolean getRoundCap() {
        return mBuilder.capRounded;
    }

    public boolean showPointWhenEmpty() {
        return mBuilder.showPointWhenEmpty;
    }

    public static class Builder {
        private final int color;
        private final int secondaryColor;
        private float minValue = 0;
        private float maxValue = 100;
        private float initialValue = 0;
        private boolean initialVisibility = true;
        private float lineWidth = 30;
        private boolean capRounded = true;
        private boolean showPointWhenEmpty = true;

        public Builder(int color) {
            this(color, color);
        }

        public Builder(int color, int secondaryColor) {
            this.color = color;
            this.secondaryColor = secondaryColor;
        }

        /** The position runs from min (empty arc) to max (full circle) and starts at initial. */
        public Builder setRange(float min, float max, float initial) {
            minValue = min;
            maxValue = max;
            initialValue = initial;
            return this;
        }

        public Builder setInitialVisibility(boolean visible) {
            initialVisibility = visible;
            return this;
        }

        /** Width of the arc in pixels. */
        public Builder setLineWidth(float width) {
            lineWidth = width;
            return this;
        }

        public Builder setCapRounded(boolean rounded) {
            capRounded = rounded;
            return this;
        }

        /** Whether an empty arc still shows as a dot. */
        public Builder setShowPointWhenEmpty(boolean show) {
            showPointWhenEmpty = show;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
