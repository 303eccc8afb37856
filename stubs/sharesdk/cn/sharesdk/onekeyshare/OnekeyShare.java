/* Stand-in for ShareSDK's OnekeyShare (the SDK is not served): only what this app calls. */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * Collects the parameters of a share and, on show, reports its outcome to the callback. This
 * stand-in shares nothing and shows no chooser: with no platform set the share is cancelled, a
 * share with no content or with an image file that does not exist fails, any other completes
 * with its parameters as the result.
 */
public class OnekeyShare {

    private final HashMap<String, Object> mParams = new HashMap<>();
    private PlatformActionListener mCallback;

    public void setTitle(String title) {
        mParams.put("title", title);
    }

    public void setTitleUrl(String titleUrl) {
        mParams.put("titleUrl", titleUrl);
    }

    public void setText(String text) {
        mParams.put("text", text);
    }

    public void setUrl(String url) {
        mParams.put("url", url);
    }

    public void setImagePath(String imagePath) {
        mParams.put("imagePath", imagePath);
    }

    public void setImageUrl(String imageUrl) {
        mParams.put("imageUrl", imageUrl);
    }

    public void setSite(String site) {
        mParams.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        mParams.put("siteUrl", siteUrl);
    }

    public void setSilent(boolean silent) {
        mParams.put("silent", silent);
    }

    public void disableSSOWhenAuthorize() {
        mParams.put("disableSSO", true);
    }

    public void setTheme(OnekeyShareTheme theme) {
        mParams.put("theme", theme);
    }

    public void setPlatform(String platform) {
        mParams.put("platform", platform);
    }

    /** An extra item of the chooser; this stand-in shows no chooser, so only its label is kept. */
    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        mParams.put("customerLogo", label);
    }

    public void setCallback(PlatformActionListener callback) {
        mCallback = callback;
    }

    /** Accepted for the SDK's interface: this stand-in shows no toast. */
    public void setDisappearShareToast(boolean disappear) {
    }

    /** Reports the outcome to the callback on the main thread, as the SDK does after sharing. */
    public void show(Context context) {
        PlatformActionListener callback = mCallback;
        if (callback == null) {
            return;
        }
        String name = (String) mParams.get("platform");
        Platform platform = name == null ? null : new Platform(name);
        String imagePath = (String) mParams.get("imagePath");
        HashMap<String, Object> result = new HashMap<>(mParams);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (platform == null) {
                callback.onCancel(null, Platform.ACTION_SHARE);
            } else if (imagePath != null && !new File(imagePath).isFile()) {
                callback.onError(platform, Platform.ACTION_SHARE, new FileNotFoundException(imagePath));
            } else if (imagePath == null && TextUtils.isEmpty((String) result.get("imageUrl"))
                    && TextUtils.isEmpty((String) result.get("text"))
                    && TextUtils.isEmpty((String) result.get("url"))) {
                callback.onError(platform, Platform.ACTION_SHARE,
                        new IllegalArgumentException("Nothing to share"));
            } else {
                callback.onComplete(platform, Platform.ACTION_SHARE, result);
            }
        });
    }
}
