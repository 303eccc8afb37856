/*
 * Application class that sets the server base URL at startup and keeps unauthenticated users out
 * of protected activities. A force logout is sent as a single PendingIntent broadcast, and the
 * receiver that handles it cancels that PendingIntent so a later logout can be sent again. A
 * resumed protected activity handles the broadcast directly and restarts into the launcher.
 * Otherwise the application-level receiver sets a flag that the next resumed activity consumes.
 * Each resume also restarts into the launcher when no base URL is set or no user is authenticated,
 * unless the activity is anonymously accessible.
 */
package cn.belrimex.app4parents;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import cn.belrimex.app4parents.account.Accounts;
import cn.belrimex.app4parents.manager.ServerProvider;
import cn.belrimex.app4parents.ui.common.AnonymouslyAccessible;
import cn.belrimex.app4parents.ui.launcher.LauncherActivity;
import cn.belrimex.app4parents.ui.main.MainActivity;

import me.galrara.gallery.BigImageSupport;
import me.galrara.httpservice.MockDataFactory;

public class BelriMexApp extends Application implements Application.ActivityLifecycleCallbacks {
    public static String ACTION_FORCE_LOGOUT = "cn.belrimex.app4parents.ACTION.FORCE_LOGOUT";
    private static final String BASE_URL = "http://api.example:8081";
    private static final String BASE_URL_DEBUG = "http://203.0.113.10:9999";
    public static String PERMISSION_PRIVATE = "cn.belrimex.app4parents.permission.PRIVATE";
    public static final boolean PROJECT_CHOOSER_SUPPORTED = false;
    public static final String ROOT_BASE_URL = "http://api.example:8081/ParentAPI";
    private static final String SERVER_DIR = "ParentAPI";
    /**
     * Registered for each resumed protected activity. It restarts with the force-logout extra and
     * cancels the pending broadcast so notifyForceLogout can send a new one.
     */
    private BroadcastReceiver mActivityReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            BelriMexApp.this.restartActivity(true);
            PendingIntent forceLogoutBroadcast = BelriMexApp.getForceLogoutBroadcast(context, false);
            if (forceLogoutBroadcast != null) {
                forceLogoutBroadcast.cancel();
            }
        }
    };
    /**
     * When the pending broadcast still exists, no activity receiver has consumed it, so this
     * receiver cancels it and defers the restart to the next onActivityResumed.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override // android.content.BroadcastReceiver
        public void onReceive(Context context, Intent intent) {
            PendingIntent forceLogoutBroadcast = BelriMexApp.getForceLogoutBroadcast(context, false);
            if (forceLogoutBroadcast != null) {
                forceLogoutBroadcast.cancel();
                BelriMexApp.this.mWillForceLogout = true;
            }
        }
    };
    /**
     * Set by mReceiver and cleared by takeWillForceLogout on the next resume.
     */
    private boolean mWillForceLogout;

    @Override // android.content.ContextWrapper
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here so classes in secondary dex files can load before onCreate.
        MultiDex.install(this);
    }

    @Override // android.app.Application
    public void onCreate() {
        super.onCreate();
        adjustVmPolicy();
        ServerProvider provider = createServerProvider();
        // Installed as the default first; the fallback URL then applies only when the provider has
        // no base URL already.
        ServerProvider.setDefault(provider);
        if (TextUtils.isEmpty(provider.getDefaultBaseUrl())) {
            provider.setDefaultBaseUrl(BASE_URL);
        }
        // Requests go to the real server rather than mock data.
        MockDataFactory.setWillUseMockData(false);
        BigImageSupport.initialize(this);
        registerLoginStateChangeListener();
    }

    private void adjustVmPolicy() {
        // A builder with no detections enabled, so no StrictMode VM checks are active.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }

    private ServerProvider createServerProvider() {
        // API and web servers share the same directory under the base URL.
        return new ServerProvider.Builder().setApiServerDir(SERVER_DIR).setWebServerDir(SERVER_DIR).build(this);
    }

    private void registerLoginStateChangeListener() {
        // Lifecycle callbacks let onActivityResumed and onActivityPaused attach and detach the
        // per-activity receiver.
        registerActivityLifecycleCallbacks(this);
        IntentFilter intentFilter = new IntentFilter(ACTION_FORCE_LOGOUT);
        // Low priority so activity-level receivers handle the broadcast first
        intentFilter.setPriority(-999);
        // Only senders holding PERMISSION_PRIVATE can deliver this broadcast to the receiver.
        registerReceiver(this.mReceiver, intentFilter, PERMISSION_PRIVATE, null);
    }

    /**
     * With create false it returns null when no matching broadcast is pending, which callers treat
     * as "not yet sent". With create true it returns or creates one with flags 0. The same intent
     * and request code 0 identify a single PendingIntent.
     */
    private static PendingIntent getForceLogoutBroadcast(Context context, boolean create) {
        Intent intent = new Intent(ACTION_FORCE_LOGOUT);
        intent.setPackage(context.getPackageName());
        // 536870912 is FLAG_NO_CREATE: only look up an existing pending broadcast
        return PendingIntent.getBroadcast(context, 0, intent, create ? 0 : 536870912);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStarted(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityResumed(Activity activity) {
        // Anonymously accessible activities never get the receiver, so a force logout does not
        // interrupt them directly. onActivityPaused uses the same test to keep register and
        // unregister paired.
        if (!(activity instanceof AnonymouslyAccessible)) {
            IntentFilter filter = new IntentFilter(ACTION_FORCE_LOGOUT);
            activity.registerReceiver(this.mActivityReceiver, filter, PERMISSION_PRIVATE, null);
        }
        // The flag is read and cleared before the decision, so one deferred logout triggers one
        // restart. If the flag was set while the app was in the background, forced is true and the
        // restart happens even on an anonymous activity.
        boolean forced = takeWillForceLogout();
        if (forced || shouldStartLauncherActivity(activity)) {
            restartActivity(forced);
        }
    }

    protected void restartActivity(boolean forcedLogout) {
        // makeRestartActivityTask clears the current task and starts the launcher as its root.
        Intent intent = Intent.makeRestartActivityTask(new ComponentName(this, LauncherActivity.class));
        if (forcedLogout) {
            intent.putExtra(LauncherActivity.EXTRA_FORCE_LOGOUT_INTENT, true);
        }
        startActivity(intent);
    }

    private boolean takeWillForceLogout() {
        boolean forced = this.mWillForceLogout;
        this.mWillForceLogout = false;
        return forced;
    }

    private boolean shouldStartLauncherActivity(Activity activity) {
        if (this.mWillForceLogout) {
            this.mWillForceLogout = false;
            return true;
        } else if (activity instanceof AnonymouslyAccessible) {
            return false;
        } else {
            // A protected activity needs both a base URL and an authenticated user; missing either
            // sends the user to the launcher.
            return !isServerSettingsAcquired() || !Accounts.hasAuthenticatedUser(this);
        }
    }

    public boolean isServerSettingsAcquired() {
        // A null or empty base URL counts as not configured.
        return !TextUtils.isEmpty(ServerProvider.getDefault(this).getDefaultBaseUrl());
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPaused(Activity activity) {
        if (!(activity instanceof AnonymouslyAccessible)) {
            activity.unregisterReceiver(this.mActivityReceiver);
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStopped(Activity activity) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityDestroyed(Activity activity) {
    }

    @Override // android.app.Application
    public void onTerminate() {
        unregisterActivityLifecycleCallbacks(this);
        super.onTerminate();
    }

    public static void notifyForceLogout(Context context) {
        try {
            // Sends only when no broadcast is pending, so repeated calls before a receiver cancels
            // it produce one broadcast.
            if (getForceLogoutBroadcast(context, false) == null) {
                PendingIntent forceLogoutBroadcast = getForceLogoutBroadcast(context, true);
                forceLogoutBroadcast.send(context, 0, null, null, null, PERMISSION_PRIVATE);
            }
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts into the launcher without the force-logout extra.
     */
    public static void restart(Context context) {
        restart(context, false);
    }

    public static void restart(Context context, boolean forceLogout) {
        Intent intent = Intent.makeRestartActivityTask(new ComponentName(context, LauncherActivity.class));
        if (forceLogout) {
            intent.putExtra(LauncherActivity.EXTRA_FORCE_LOGOUT_INTENT, true);
        }
        context.startActivity(intent);
    }

    public static void restartMainActivity(Context context) {
        // Restarts the task with MainActivity as its root and skips the launcher.
        context.startActivity(Intent.makeRestartActivityTask(new ComponentName(context, MainActivity.class)));
    }
}
