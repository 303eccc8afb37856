/*
 * Counts time upward from an initial offset and reports it through a Handler at a fixed interval.
 * A Builder supplies the offset, interval and listener. start schedules the first tick, and each
 * tick recomputes the total from the real-time clock and reschedules itself. finish sets every
 * counter back to zero.
 */
package fit.knowhatodo.utils;

import android.os.Handler;
import android.os.SystemClock;

import me.galrara.utils.text.DurationFormat;

public class Stopwatch {
    public interface Listener {
        void onTick(long millis, long intervalInMillis);
    }

    private final long mInterval;
    private long mMillis;
    private final Handler mHandler;
    private final Listener mListener;
    private long mStart;
    private long mElapsed;
    private final DurationFormat mDurationFormat;

    private Stopwatch(long millis, long interval, Listener listener) {
        mMillis = millis;
        mInterval = interval;
        // The no-argument Handler binds to the Looper of the thread that calls build, so that
        // thread needs a Looper and all ticks run on it.
        mHandler = new Handler();
        mListener = listener;

        mDurationFormat = DurationFormat.newInstance("%02d:", "%02d:", "%02d");
        mDurationFormat.setWillAlwaysFormatMinute(true);
        mDurationFormat.setWillAlwaysFormatSecond(true);
    }

    /**
     * Resetting mElapsed makes the first tick treat the current mMillis as its base, so a restart
     * continues from the last total.
     */
    public void start() {
        mStart = elapsedRealtime();
        mElapsed = 0;
        mHandler.postDelayed(mOnSecondTickCallback, mInterval);
    }

    private static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    public void stop() {
        mHandler.removeMessages(0);
    }

    private final Runnable mOnSecondTickCallback = new Runnable() {
        @Override
        public void run() {
            // The total comes from the time since start rather than from adding up intervals, so
            // late ticks add no drift: with offset 5000 and start at 100000, ticks at 101000 and
            // 102003 give 6000 and then 7003.
            long previous = mMillis - mElapsed;
            long now = elapsedRealtime();
            mElapsed = now - mStart;
            mMillis = previous + mElapsed;

            if (mListener != null) {
                mListener.onTick(mMillis, mInterval);
            }
            mHandler.postDelayed(mOnSecondTickCallback, mInterval);
        }
    };

    public void finish() {
        stop();
        mStart = 0;
        mElapsed = 0;
        mMillis = 0;
    }

    public long getMillis() {
        return mMillis;
    }

    public CharSequence getFormattedMillis() {
        return mDurationFormat.format(mMillis);
    }

    public static class Builder {
        private static final long DELAY_MILLIS = 1000;

        private long mElapsed;
        private long mInterval = DELAY_MILLIS;
        private Listener mListener;

        public Builder setElapsed(long elapsed) {
            mElapsed = elapsed;
            return this;
        }

        public Builder setInterval(long millis) {
            mInterval = millis;
            return this;
        }

        public Builder setListener(Listener listener) {
            mListener = listener;
            return this;
        }

        public Stopwatch build() {
            return new Stopwatch(mElapsed, mInterval, mListener);
        }
    }
}
