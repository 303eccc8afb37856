package me.galrara.appcompat;

import android.app.Activity;

import java.util.Calendar;

import me.galrara.utils.app.ResourceUtils;
import me.galrara.utils.view.ToastUtils;

/**
 * <li>This class is a utility can be used before exit Activity.</li>
 * <li>It shows a toast and asks for a second back press within a time window before exiting.</li>
 */
public class OnBackPressedInterceptor {
    @SuppressWarnings("unused")
    private static final String TAG = "OnBackPressedDelegate";

    private static final long DEFAULT_ELAPSE_MILLIS_EXIT = 2 * 1000; // 2s

    /**
     * Static, so one window is shared by every instance, and setElapseMillisExit changes it for
     * all of them.
     */
    private static long sElapseMillisExit = DEFAULT_ELAPSE_MILLIS_EXIT;

    /**
     * Starts at 0, so the first press is always intercepted.
     */
    private long mLastTime;

    private Activity mActivity;
    
    public OnBackPressedInterceptor(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * @return true if intercepted
     */
    public final boolean onInterceptBackPressed() {
        final Activity activity = mActivity;

        long currentTime = Calendar.getInstance().getTimeInMillis();
        // A second press within the window passes without updating mLastTime. Example with 2000
        // ms: presses at 0 s and 1.5 s exit, while presses at 0 s and 2.5 s show the toast again
        // and restart the window.
        if ((currentTime - mLastTime) < sElapseMillisExit) {
            return false;
        } else {
            int message = ResourceUtils.getStringResource(activity, "toast_before_exit");
            ToastUtils.show(activity, message);

            mLastTime = currentTime;
            return true;
        }
    }

    public static void setElapseMillisExit(long newTime) {
        sElapseMillisExit = newTime;
    }
}
