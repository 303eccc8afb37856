package me.galrara.appcompat;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

import me.galrara.utils.app.AppBarCompat;
import me.galrara.utils.app.ThemeUtils;

/**
 * The activity every screen descends from. Up in the action bar acts as back, and back can be set
 * to send the task to the background instead of finishing.
 */
public class BaseActivity extends AppCompatActivity {

    private boolean mWillMoveTaskToBackAsFinish;

    /**
     * Shows the up button with the theme's homeAsUpIndicator. Needs an action bar.
     */
    public void applyHomeAsUpIndicator() {
        AppBarCompat.applyHomeAsUpIndicator(this);
    }

    /**
     * Gives the task in the recent apps list the application's label and icon and the activity
     * theme's colorPrimary. Does nothing before API 21.
     */
    public static void adjustTaskDescription(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ApplicationInfo info = activity.getApplicationInfo();
            String label = info.loadLabel(activity.getPackageManager()).toString();
            // null for icons that are not bitmaps; the task then shows the default icon.
            Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), info.icon);
            int color = ThemeUtils.getColor(activity, R.attr.colorPrimary, 0);
            activity.setTaskDescription(new ActivityManager.TaskDescription(label, icon, color));
        }
    }

    /**
     * With true, back moves the whole task to the background and the activity stays alive, e.g.
     * for the main screen.
     */
    public void setWillMoveTaskToBackAsFinish(boolean willMoveTaskToBackAsFinish) {
        mWillMoveTaskToBackAsFinish = willMoveTaskToBackAsFinish;
    }

    @Override
    public void onBackPressed() {
        if (mWillMoveTaskToBackAsFinish) {
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The activities declare no parent, so up goes back the way back does.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
