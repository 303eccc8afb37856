/* Stand-in for erehmi's countdown CountDownTimers (the library is not served): only what this app calls. */
package io.github.erehmi.countdown;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Countdowns on the main thread, one per view, each to an absolute elapsedRealtime instant: a
 * tick right away and then every interval with the time left, then a finish.
 */
public class CountDownTimers {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<View, Runnable> mTimers = new HashMap<>();

    void until(View view, long millisInFuture, long countDownInterval, OnCountDownListener listener) {
        cancel(view);
        Runnable timer = new Runnable() {
            @Override
            public void run() {
                long millisLeft = millisInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    mTimers.remove(view);
                    listener.onFinish(view);
                    return;
                }
                listener.onTick(view, millisLeft);
                mHandler.postDelayed(this, Math.min(countDownInterval, millisLeft));
            }
        };
        mTimers.put(view, timer);
        timer.run();
    }

    void cancel(View view) {
        Runnable timer = mTimers.remove(view);
        if (timer != null) {
            mHandler.removeCallbacks(timer);
        }
    }

    void cancelAll() {
        for (Runnable timer : mTimers.values()) {
            mHandler.removeCallbacks(timer);
        }
        mTimers.clear();
    }

    public interface OnCountDownListener {

        void onTick(View view, long millisUntilFinished);

        void onFinish(View view);
    }
}
