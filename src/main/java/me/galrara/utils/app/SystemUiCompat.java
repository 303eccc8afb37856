/*
 * Both methods look up a dimen by name in the android package and convert it to whole pixels,
 * returning the caller's default instead of throwing when the resource is missing.
 */
package me.galrara.utils.app;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

/**
 * Reads system bar sizes from the framework's dimension resources.
 */
public class SystemUiCompat {
    private static final String TAG = "SystemUiCompat";



    /**
     * 从系统资源 status_bar_height 获取状态栏的高度
     * @return 状态栏高度，如果资源不存在则返回 {@code defaultHeight}
     */
    public static int getStatusBarHeight(Context context, int defaultHeight){
        //获取status_bar_height资源的ID
        Resources resources = context.getResources();
        // getIdentifier yields 0 for an unknown name, and getDimensionPixelSize(0) then throws
        // NotFoundException, which routes to the default.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int height;
        try {
            //根据资源ID获取响应的尺寸值
            height = resources.getDimensionPixelSize(resourceId);
            Log.v(TAG, "StatusBar height:" + height);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            // For example, a call with defaultHeight 72 returns 72 on a device lacking this
            // resource.
            height = defaultHeight;
        }
        return height;
    }

    /**
     * 从系统资源 navigation_bar_height 获取导航栏的高度
     * @return 导航栏高度，如果资源不存在则返回 {@code defaultHeight}
     */
    public static int getNavigationBarHeight(Context context, int defaultHeight){
        //获取navigation_bar_height资源的ID
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height;
        try {
            //根据资源ID获取响应的尺寸值
            height = resources.getDimensionPixelSize(resourceId);
            Log.v(TAG, "NavigationBar height:" + height);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            // Any NotFoundException, from the id lookup or the size conversion, yields
            // defaultHeight, so a caller passing 0 gets 0.
            height = defaultHeight;
        }
        return height;
    }

}
