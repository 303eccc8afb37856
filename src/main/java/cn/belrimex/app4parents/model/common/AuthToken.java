/*
 * Login credentials with the owning user's id and name; Gson fills tokenString from the
 * access_token key.
 */
package cn.belrimex.app4parents.model.common;

import com.google.gson.annotations.SerializedName;

public class AuthToken {
    @SerializedName("access_token")
    public String tokenString;
    public String uid;
    public String username;
}
