/* Stand-in for erehmi's countdown CountDownTask (the library is not served): only what this app calls. */
package io.github.erehmi.countdown;

import android.os.SystemClock;
import android.view.View;

/**
 * Runs countdowns for views; targets are elapsedRealtime instants, so a countdown restarted with
 * the same target goes on with the time that is left.
 */
public class CountDownTask {

    private final CountDownTimers mTimers = new CountDownTimers();

    private CountDownTask() {
    }

    public static CountDownTask create() {
        return new CountDownTask();
    }

    public static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Counts down on view until the instant millisInFuture, ticking every countDownInterval ms;
     * replaces a countdown the view already has.
     */
    public CountDownTask until(View view, long millisInFuture, long countDownInterval,
                               CountDownTimers.OnCountDownListener listener) {
        mTimers.until(view, millisInFuture, countDownInterval, listener);
        return this;
    }

    /** Stops every countdown of this task. */
    public void cancel() {
        mTimers.cancelAll();
    }
}
