/*
 * Resolves the server base URL and display name from shared preferences, falling back to
 * builder-supplied debug values only when debug mode is on. Stored and returned URLs go through
 * compileBaseUrl, and makeBaseUrl appends the API or web directory to that base. One process-wide
 * instance is created lazily by getDefault with a default Builder, or replaced through setDefault.
 * Builder settings are copied once at construction, while the preference keys are read on every
 * call, so a stored value takes effect immediately.
 */
package cn.belrimex.app4parents.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.belrimex.app4parents.util.SharedPreferencesFactory;

/**
 * Base Url provider.
 */
public class ServerProvider {

    private final SharedPreferences mPrefs;
    private String mApiServerDir;
    private String mWebServerDir;

    private boolean mDebugMode;
    private String mBaseUrlDebug;
    private String mNameDebug;

    private static final String URL_HEADER_HTTP = "http://";
    private static final String URL_HEADER_HTTPS = "https://";

    private static volatile ServerProvider sInstance;

    /**
     * Double-checked locking on the volatile field: the unlocked check skips synchronizing once an
     * instance exists, and the locked recheck stops two threads from both building one. The
     * default Builder leaves debug mode off, so this instance's getters fall back to null.
     */
    public static ServerProvider getDefault(Context context) {
        if (sInstance == null) {
            synchronized (ServerProvider.class) {
                if (sInstance == null) {
                    ServerProvider.setDefault(new ServerProvider.Builder().build(context));
                }
            }
        }
        return sInstance;
    }

    /**
     * Replaces any current instance, including one made by getDefault; references already handed
     * out keep pointing at the old one.
     */
    public static void setDefault(ServerProvider provider) {
        synchronized (ServerProvider.class) {
            ServerProvider.sInstance = provider;
        }
    }

    private ServerProvider(SharedPreferences prefs, Builder builder) {
        mPrefs = prefs;

        mApiServerDir = builder.mApiServerDir;
        mWebServerDir = builder.mWebServerDir;

        mDebugMode = builder.mDebugMode;
        mBaseUrlDebug = builder.mBaseUrlDebug;
        mNameDebug = builder.mNameDebug;
    }

    public void setDefaultName(String name) {
        mPrefs.edit().putString(
                "server_provider.name", name).apply();
    }

    /**
     * Normalized before storing, so the stored value already has a scheme and no trailing slash.
     */
    public void setDefaultBaseUrl(String baseUrl) {
        baseUrl = compileBaseUrl(baseUrl);
        mPrefs.edit().putString(
                "server_provider.base_url", baseUrl).apply();
    }

    /**
     * Removing the key makes the getters fall back to the debug value again, or to null outside
     * debug mode.
     */
    public void resetDefaultBaseUrl() {
        mPrefs.edit().remove("server_provider.base_url").apply();
    }

    /**
     * Outside debug mode the fallback is null, so an unset name yields null.
     */
    public String getDefaultName() {
        String defNameDebug = null;
        if (mDebugMode) {
            defNameDebug = mNameDebug;
        }
        return mPrefs.getString("server_provider.name", defNameDebug);
    }

    public String getDefaultBaseUrl() {
        return compileBaseUrl(getSavedDefaultBaseUrl());
    }

    /**
     * Returns the raw stored value; the debug fallback applies only when the key is absent, not
     * when it holds an empty string.
     */
    private String getSavedDefaultBaseUrl() {
        String baseUrlDebug = null;
        if (mDebugMode) {
            baseUrlDebug = mBaseUrlDebug;
        }
        return mPrefs.getString("server_provider.base_url", baseUrlDebug);
    }

    public String getDefaultApiServerBaseUrl() {
        return makeBaseUrl(getSavedDefaultBaseUrl(), mApiServerDir);
    }

    public String getDefaultWebServerBaseUrl() {
        return makeBaseUrl(getSavedDefaultBaseUrl(), mWebServerDir);
    }

    public static String makeBaseUrl(String baseUrl, String dir) {
        baseUrl = compileBaseUrl(baseUrl);
        if (!TextUtils.isEmpty(baseUrl)) {
            if (!TextUtils.isEmpty(dir)) {
                baseUrl += "/" + dir;
            }
            return baseUrl;
        } else {
            return null;
        }
    }

    public static String compileBaseUrl(String baseUrl) {
        if (!TextUtils.isEmpty(baseUrl)) {
            if (!baseUrl.startsWith(URL_HEADER_HTTP) && !baseUrl.startsWith(URL_HEADER_HTTPS)) {
                baseUrl = URL_HEADER_HTTP + baseUrl;
            }

            while (baseUrl.endsWith("/")) {
                baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
            }
        }
        return baseUrl;
    }

    /**
     * Directories and the debug name stay null unless set; setters return this for chaining, and
     * build takes the shared preferences from the given context.
     */
    public static class Builder {
        private String mApiServerDir;
        private String mWebServerDir;
        private boolean mDebugMode = false;
        private String mBaseUrlDebug = "";
        private String mNameDebug;

        public Builder setApiServerDir(String apiServerDir) {
            mApiServerDir = apiServerDir;
            return this;
        }

        public Builder setWebServerDir(String webServerDir) {
            mWebServerDir = webServerDir;
            return this;
        }

        public Builder setDebugMode(boolean debugMode) {
            mDebugMode = debugMode;
            return this;
        }

        public Builder setBaseUrlDebug(String baseUrlDebug) {
            mBaseUrlDebug = baseUrlDebug;
            return this;
        }

        public Builder setNameDebug(String nameDebug) {
            mNameDebug = nameDebug;
            return this;
        }

        public ServerProvider build(Context context) {
            SharedPreferences prefs = SharedPreferencesFactory.getDefault(context);
            // Fields are copied in the constructor, so changing this Builder afterwards does not
            // affect the built provider.
            return new ServerProvider(prefs, this);
        }
    }
}
