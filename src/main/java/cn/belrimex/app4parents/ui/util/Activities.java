/*
 * Static helpers that start activities and open URLs in the in-app web view activity. Every
 * overload funnels into either the Context-based startActivity or openUrl(Context,
 * ResourceRequest, int), so each kind of Intent is built in one place. A titleResId of -1 is
 * passed where no title is wanted.
 */
package cn.belrimex.app4parents.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import cn.belrimex.app4parents.ui.web.AppWebViewActivity;

import me.galrara.website.ResourceRequest;

public class Activities {

    public static void startActivity(
            Context context,
            Class<? extends Activity> activityClass) {
        context.startActivity(new Intent(context, activityClass));
    }

    public static void startActivity(
            AppCompatActivity activity,
            Class<? extends Activity> activityClass) {
        startActivity((Context) activity, activityClass);
    }

    public static void startActivity(
            Fragment fragment,
            Class<? extends Activity> activityClass) {
        // The activity is started through the fragment rather than its context, so the launch is
        // routed via the fragment; requireContext throws IllegalStateException when the fragment
        // is not attached.
        fragment.startActivity(new Intent(fragment.requireContext(), activityClass));
    }

    public static void openUrl(Context context, ResourceRequest request) {
        openUrl(context, request, -1);
    }

    public static void openUrl(Context context, ResourceRequest request, int titleResId) {
        AppWebViewActivity.IntentBuilder builder = new AppWebViewActivity.IntentBuilder(context);
        builder.setRequest(request);
        // 0 and -1 both mean "no title"; only real resource ids are looked up
        if (titleResId > 0) {
            builder.setTitle(context.getText(titleResId));
        }

        context.startActivity(builder.build());
    }

    public static void openUrl(AppCompatActivity activity, ResourceRequest request) {
        openUrl(activity, request, -1);
    }

    public static void openUrl(AppCompatActivity activity, ResourceRequest request, int titleResId) {
        openUrl((Context) activity, request, titleResId);
    }

    public static void openUrl(Fragment fragment, ResourceRequest request) {
        openUrl(fragment, request, -1);
    }

    public static void openUrl(Fragment fragment, ResourceRequest request, int titleResId) {
        // Unlike startActivity(Fragment, ...), this starts the web view from the fragment's
        // context rather than through the fragment itself.
        openUrl(fragment.requireContext(), request, titleResId);
    }

    public static void openUrl(Context context, String url) {
        openUrl(context, url, -1);
    }

    public static void openUrl(Context context, String url, int titleResId) {
        // A plain URL is wrapped in a ResourceRequest so it follows the same path as other
        // requests.
        openUrl(context, new ResourceRequest(url), titleResId);
    }
}
