/*
 * Update metadata parsed by Gson, which maps snake_case keys such as version_code and download_url
 * onto the fields below.
 */
package cn.belrimex.app4parents.model.common;

import com.google.gson.annotations.SerializedName;

public class VersionInfo {
    private static final String TAG = "VersionInfo";

    @SerializedName("version_code")
    public int versionCode;

    @SerializedName("version_name")
    public String versionName;

    @SerializedName("update_log")
    public String updateLog;

    @SerializedName("download_url")
    public String downloadURL;

    @SerializedName("update_date")
    public long updateDate;
}
