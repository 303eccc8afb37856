/*
 * Hands out one persistent device identifier per app install through a lazily created singleton.
 * The first read takes it from private SharedPreferences; if it is missing or empty, a value is
 * derived from the system ANDROID_ID (or a random UUID when that is unusable) and saved
 * asynchronously, so later calls return the same string.
 */
package me.galrara.devicemanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.content.SharedPreferencesCompat;

import java.util.UUID;

public class DeviceManager {
    private static volatile DeviceManager sInstance;

    private final Context mContext;
    private final SharedPreferences mPrefs;

    public static final String PREFS_NAME = "device_info_prefs";
    public static final String KEY_UDID = "udid";

    /**
     * Double-checked locking on the volatile field creates at most one instance; the Context
     * passed on the first call is the one used, and contexts passed later are ignored.
     */
    public static DeviceManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DeviceManager.class) {
                if (sInstance == null) {
                    sInstance = new DeviceManager(context);
                }
            }
        }

        return sInstance;
    }

    private DeviceManager(Context context) {
        // The application context is kept rather than the caller's, so the singleton does not hold
        // on to an Activity.
        mContext = context.getApplicationContext();
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getUDID() {
        String udid = mPrefs.getString(KEY_UDID, null);

        // An empty stored string counts as absent, so it is replaced with a freshly generated id.
        if (TextUtils.isEmpty(udid)) {
            udid = generateUDID();
            SharedPreferences.Editor editor = mPrefs.edit();
            editor.putString(KEY_UDID, udid);

            // apply() persists in the background, so the returned id is usable at once even before
            // the write reaches disk.
            SharedPreferencesCompat.EditorCompat.getInstance().apply(editor);
        }

        return udid;
    }

    /**
     * Keeps ANDROID_ID only when it is non-null, at least 15 characters long and not the one
     * listed constant; otherwise returns a random UUID string (36 characters with dashes).
     */
    private String generateUDID() {
        String androidId = Settings.Secure.getString(mContext.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // Whether it's a sham ANDROID_ID

        if (androidId == null
                || androidId.equals("9774d56d682e549c")
                || androidId.length() < 15) {
            // Fall back to a random UUID
            androidId = UUID.randomUUID().toString();
        }

        return androidId;
    }
}
