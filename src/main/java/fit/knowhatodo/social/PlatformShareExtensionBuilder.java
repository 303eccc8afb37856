/*
 * Collects share content and options through chained setters, then build turns them into a
 * ShareSDK OnekeyShare and shows it. The setters only store values. build reads them all at once,
 * picks an image path or image URL from the URI scheme, and adds a site name and site URL from
 * string resources looked up by name. It also relays share results to an optional listener.
 */
package fit.knowhatodo.social;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import java.util.HashMap;

import me.galrara.utils.app.ResourceUtils;

public class PlatformShareExtensionBuilder {
    private Context mContext;

    private OnekeyShareTheme mTheme;

    private String mTitle;

    private String mText;

    private String mUrl;

    private Uri mImageUri;

    /**
     * 是否直接分享
     */
    private boolean mSilent;

    /**
     * 授权时关闭SSO
     */
    private boolean mDisableSSO;

    /**
     * 直接分享的平台名称
     */
    private String mPlatform;

    /**
     * 设置自定义的外部回调
     */
    private PlatformActionListener mPlatformActionListener;

    private Bitmap mLogoBitmap;

    private String mLabel;

    private View.OnClickListener mLogoClickListener;

    /**
     * The theme starts as CLASSIC; every other option stays null or false until its setter is
     * called.
     */
    public PlatformShareExtensionBuilder(Context context) {
        mTheme = OnekeyShareTheme.CLASSIC;
        mContext = context;
    }

    /**
     * In build, the URL serves as both the title link and the share link.
     */
    public PlatformShareExtensionBuilder setContent(String title, String text, String url, Uri imageUri) {
        mTitle = title;
        mText = text;
        mUrl = url;
        mImageUri = imageUri;
        return this;
    }

    public PlatformShareExtensionBuilder setSilent(boolean silent) {
        mSilent = silent;
        return this;
    }

    public PlatformShareExtensionBuilder disableSSOWhenAuthorize() {
        mDisableSSO = true;
        return this;
    }

    public PlatformShareExtensionBuilder setTheme(OnekeyShareTheme theme) {
        mTheme = theme;
        return this;
    }

    public PlatformShareExtensionBuilder setPlatform(String platform) {
        mPlatform = platform;
        return this;
    }

    public PlatformShareExtensionBuilder setCustomLogo(Bitmap bitmap, String label, View.OnClickListener listener) {
        mLogoBitmap = bitmap;
        mLabel = label;
        mLogoClickListener = listener;
        return this;
    }

    public PlatformShareExtensionBuilder setPlatformActionListener(PlatformActionListener platformActionListener) {
        mPlatformActionListener = platformActionListener;
        return this;
    }

    /**
     * Each call builds and shows a fresh OnekeyShare from the current fields and clears nothing,
     * so calling it again shows a share with the same settings.
     */
    public void build() {
        final OnekeyShare share = new OnekeyShare();

        share.setTitle(mTitle);
        share.setTitleUrl(mUrl);
        share.setText(mText);
        share.setUrl(mUrl);

        // Local files are shared by path, anything else by URL
        if (mImageUri == null) {
            // Text-only share, no image is set
        } else if (TextUtils.equals("file", mImageUri.getScheme())) {
            share.setImagePath(mImageUri.getPath());
        } else {
            share.setImageUrl(mImageUri.toString());
        }

        // The site name and site URL come from string resources found by the names app_name and
        // vendor_web at run time, not from setters on this builder.
        int nameRes = ResourceUtils.getStringResource(mContext, "app_name");
        share.setSite(mContext.getString(nameRes));
        int siteUrlRes = ResourceUtils.getStringResource(mContext, "vendor_web");
        share.setSiteUrl(mContext.getString(siteUrlRes));

        share.setSilent(mSilent);

        if (mDisableSSO) {
            share.disableSSOWhenAuthorize();
        }

        share.setTheme(mTheme);

        // A null or empty platform name leaves the platform unset on the share.
        if (!TextUtils.isEmpty(mPlatform)) {
            share.setPlatform(mPlatform);
        }

        // The custom logo is added only when the bitmap, the label and the click listener are all
        // present; a partial set is dropped without notice.
        if (mLogoBitmap != null && !TextUtils.isEmpty(mLabel) && mLogoClickListener != null) {
            share.setCustomerLogo(mLogoBitmap, mLabel, mLogoClickListener);
        }

        // The wrapper reads mPlatformActionListener when a callback fires, not when build runs,
        // and ignores every event while that listener is null.
        share.setCallback(new PlatformActionListener() {

            @Override
            public void onCancel(Platform platform, int action) {
                if (mPlatformActionListener != null) {
                    mPlatformActionListener.onCancel(platform, action);
                }
            }

            @Override
            public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
                if (mPlatformActionListener != null) {
                    mPlatformActionListener.onComplete(platform, action, hashMap);
                }
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                if (mPlatformActionListener != null) {
                    mPlatformActionListener.onError(platform, action, throwable);
                }
            }
        });

        share.setDisappearShareToast(true);

        share.show(mContext);
    }
}
