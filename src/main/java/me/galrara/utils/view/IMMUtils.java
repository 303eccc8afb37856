/*
 * Thin wrappers over the system InputMethodManager. Each call looks the manager up again from the
 * given Context. The show, hide and toggle helpers do nothing when the manager reports it is not
 * active.
 */
package me.galrara.utils.view;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Input Method Manager 工具类。
 */
public class IMMUtils {

    // 获取输入法管理器
    public static InputMethodManager from(Context context) {
        // The cast assumes INPUT_METHOD_SERVICE yields an InputMethodManager, and no null check is
        // made.
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    // 输入法是否可用
    public static boolean isActive(Context context) {
        return from(context).isActive();
    }

    // 指定 View 是否可用
    public static boolean isActive(Context context, View v) {
        return from(context).isActive(v);
    }

    // 隐藏/显示输入法
    public static void toggleSoftInput(Context context) {
        InputMethodManager imm = from(context);
        if (imm.isActive()) {
            imm.toggleSoftInput(0, 0);
        }
    }

    // 隐藏/显示输入法
    public static void toggleSoftInput(Context context, View v) {
        InputMethodManager imm = from(context);
        if (imm.isActive()) {
            // The view's window token is passed, so the view must be attached to a window for the
            // toggle to reach it.
            imm.toggleSoftInputFromWindow(v.getWindowToken(), 1, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // 显示输入法
    public static void showSoftInput(Context context, View v) {
        InputMethodManager imm = from(context);
        if (imm.isActive()) {
            imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // 隐藏输入法
    public static void hideSoftInput(Context context, View v) {
        InputMethodManager imm = from(context);
        if (imm.isActive()) {
            // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown forcibly.
            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
