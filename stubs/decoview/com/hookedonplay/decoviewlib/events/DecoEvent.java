/* Stand-in for DecoView's DecoEvent (the library is not served): only what this app calls. */
package com.hookedonplay.decoviewlib.events;

/**
 * Something a DecoView does after a delay and over a duration: show its series, or move one
 * series to a position.
 */
public class DecoEvent {

    public enum EventType {
        /** Shows (or hides) the series. */
        EVENT_SHOW,
        /** Moves the series at the index to the end position. */
        EVENT_MOVE
    }

    private final Builder mBuilder;

    private DecoEvent(Builder builder) {
        mBuilder = builder;
    }

    public EventType getEventType() {
        return mBuilder.type;
    }

    public boolean isVisible() {
        return mBuilder.visible;
    }

    public float getEndPosition() {
        return mBuilder.endPosition;
    }

    /** The series index, or -1 for every series. */
    public int getIndex() {
        return mBuilder.index;
    }

    public long getDelay() {
        return mBuilder.delay;
    }

    public long getDuration() {
        return mBuilder.duration;
    }

    public static class Builder {
        private final EventType type;
        private final boolean visible;
        private float endPosition;
        private int index = -1;
        private long delay;
        private long duration = 1000;

        /** An event setting the visibility of the series. */
        public Builder(EventType type, boolean visible) {
            this.type = type;
            this.visible = visible;
        }

        /** A move of the series to the position. */
        public Builder(float endPosition) {
            this.type = EventType.EVENT_MOVE;
            this.visible = true;
            this.endPosition = endPosition;
        }

        public Builder setIndex(int index) {
            this.index = index;
            return this;
        }

        public Builder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
