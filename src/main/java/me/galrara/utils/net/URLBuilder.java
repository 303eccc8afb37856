/*
 * Collects a base url and query parameters, then joins them in build(). Parameters from repeated
 * appendParams calls merge into one Bundle, so a repeated key keeps its last value. The static
 * appendParams does the joining and also works on its own.
 */
package me.galrara.utils.net;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.util.Set;

/**
 * Url 构建工具
 */
public class URLBuilder {

  /**
   * 默认空字符串
   */
  public static final String EMPTY_STRING = "";
  private static final String TAG = "URLBuilder";
  private static final String SCHEME_HTTP = "http://";

  private Context mContext;
  private String mBaseUrl;
  private Bundle mParams;

  public URLBuilder(Context context) {
    this.mContext = context;
  }

  /**
   * 设置基础 url
   * @param baseUrl 基础 url
   * @return 修改后的 Builder
   */
  public URLBuilder setBaseUrl(String baseUrl) {
    Uri uri = Uri.parse(baseUrl);
    if (TextUtils.isEmpty(uri.getScheme())) {
      baseUrl = SCHEME_HTTP + baseUrl;
    }
    mBaseUrl = baseUrl;
    return this;
  }

  private void ensureParams() {
    if (mParams == null) {
      mParams = new Bundle();
    }
  }

  /**
   * 追加参数
   * @param bundle 参数列表
   * @return 修改后的 Builder
   */
  public URLBuilder appendParams(Bundle bundle) {
    if (bundle == null || bundle.isEmpty()) return this;
    ensureParams();
    mParams.putAll(bundle);
    return this;
  }

  public CharSequence build() {

    // With no base url, a warning is logged and EMPTY_STRING is returned. With no parameters, the
    // base url comes back unchanged.
    if (TextUtils.isEmpty(mBaseUrl)) {
      Log.w(TAG, "EXTRA_URL is null or empty.");
      return EMPTY_STRING;
    }

    ensureParams();
    return mParams != null
        ? appendParams(mBaseUrl, mParams).toString() : EMPTY_STRING;
  }

  /**
   * 追加参数到指定的链接
   * @param url 指定的链接
   * @param params 参数列表
   * @return 带参数的链接
   */
  public static CharSequence appendParams(String url, Bundle params) {
    StringBuilder builder = new StringBuilder(url);
    int index = 0;
    boolean hasParamPrefixSuffix = hasParamsPrefix(url);
    Set<String> keys = params.keySet();
    for (String key : keys) {
      builder.append((index++ == 0 && !hasParamPrefixSuffix) ? "?" : "&")
          .append(key)
          .append("=")
          .append(Uri.encode(params.getString(key)));
    }
    return builder;
  }

  /**
   * Searches for ? only after the last slash, or from the start of the url when it has no slash.
   */
  private static boolean hasParamsPrefix(String url) {
    int lastSlash = url.lastIndexOf('/');
    if (lastSlash == -1) {
      lastSlash = 0;
    }
    int fuxIndex = url.indexOf('?', lastSlash);
    return fuxIndex != -1;
  }
}
