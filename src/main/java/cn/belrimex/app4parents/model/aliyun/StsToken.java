/*
 * Plain holder for temporary credential fields; Gson maps the snake_case JSON keys onto them, and
 * expiration is kept as an unparsed string.
 */
package cn.belrimex.app4parents.model.aliyun;

import com.google.gson.annotations.SerializedName;

public class StsToken {

    @SerializedName("access_key_id")
    public String accessKeyId;

    @SerializedName("access_key_secret")
    public String accessKeySecret;

    @SerializedName("security_token")
    public String securityToken;

    @SerializedName("expiration")
    public String expiration;
}
