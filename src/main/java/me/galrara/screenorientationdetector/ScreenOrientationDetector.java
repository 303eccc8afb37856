/*
 * Watches the sensor angle and, while the activity is pinned to portrait or landscape, sets it
 * back to unspecified once the device is physically turned to match the pin, so later turns rotate
 * the screen again. It does nothing while system auto-rotate is off. The portrait release waits
 * 200 ms as a main-thread message, which explicit requests and disable cancel.
 */
package me.galrara.screenorientationdetector;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.OrientationEventListener;

/**
 * detect the when the orientation change to portrait and choose new orientation by
 * user config which from system settings
 */
public class ScreenOrientationDetector extends OrientationEventListener {
    /**
     * Created on the first asynchronous default request; its message 0 is the delayed release.
     */
    private Handler mHandler;
    private Activity mActivity;

    public ScreenOrientationDetector(Activity activity) {
        super(activity);
        mActivity = activity;
    }

    /**
     * 强制竖屏时可以调用此方法
     * 回到跟随系统方向时，一定要记得调用 {@link #requestDefaultOrientation(boolean)} 方法 否则不变化
     */
    public void requestPortraitOrientation() {
        requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void requestOrientation(int orientation) {
        if (mHandler != null) {
            // Cancelling first keeps a queued delayed release from overriding this explicit
            // choice.
            mHandler.removeMessages(0);
        }
        if (mActivity.getRequestedOrientation() != orientation) {
            mActivity.setRequestedOrientation(orientation);
        }
    }

    public void requestLandscapeOrientation() {
        requestOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public void requestDefaultOrientation(boolean async) {
        if (async) {
            if (mHandler == null) {
                mHandler = new Handler(Looper.getMainLooper()) {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        requestOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                };
            }
            // Repeated calls queue several messages; the next requestOrientation or disable drops
            // them all.
            mHandler.sendEmptyMessageDelayed(0, 200);
        } else {
            requestOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public void syncOrientation() {
        // 2 is Configuration.ORIENTATION_LANDSCAPE; any other value, including undefined, pins
        // portrait.
        if (mActivity.getResources().getConfiguration().orientation == 2) {
            requestLandscapeOrientation();
        } else {
            requestPortraitOrientation();
        }
    }

    @Override
    public void onOrientationChanged(int rotation) {
        if (rotation == ORIENTATION_UNKNOWN) {
            return;
        }
        int requestOrientation = mActivity.getRequestedOrientation();
        //  若是锁定屏幕方向 则不再进行处理
        if (isSystemOrientationLocked()) {
            return;
        }
        // Angles 60 to 140 and 220 to 300 count as landscape; 90 is landscape, while 10 or 180 is
        // not.
        boolean landscape = (rotation >= 60 && rotation <= 140)
                || (rotation >= 220 && rotation <= 300);
        if (landscape) {
            // 0 is SCREEN_ORIENTATION_LANDSCAPE and 1 below is SCREEN_ORIENTATION_PORTRAIT, so
            // each branch releases only a pin that matches the physical position.
            if (requestOrientation == 0) {
                //  触发转屏 重要
                requestDefaultOrientation(false);
            }
        } else if (requestOrientation == 1) {
            //  触发转屏 重要
            requestDefaultOrientation(true);
        }
    }

    private boolean isSystemOrientationLocked() {
        try {
            // Only the value 1 means auto-rotate is on; a missing setting counts as unlocked.
            return Settings.System.getInt(mActivity.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION) != 1;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }
    }

    /**
     * @param needSyncOrientation 是否立即重置屏幕方向
     */
    public void enable(boolean needSyncOrientation) {
        // Syncing first pins the current orientation, so the listener then waits for a physical
        // match before releasing it.
        if (needSyncOrientation) {
            syncOrientation();
        }
        enable();
    }

    @Override
    public void disable() {
        if (mHandler != null) {
            mHandler.removeMessages(0);
        }
        super.disable();
    }
}
