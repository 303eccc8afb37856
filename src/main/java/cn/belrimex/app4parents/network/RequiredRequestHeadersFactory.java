/*
 * Builds the extra request headers as a Bundle of header name to value. getDefault looks up the
 * default user name and hands it to getByUser, which adds Authorization only when both the user
 * name and its stored auth token are non-empty; Source and DeviceId are added on every call.
 */
package cn.belrimex.app4parents.network;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.belrimex.app4parents.account.Accounts;

import me.galrara.devicemanager.DeviceManager;

public class RequiredRequestHeadersFactory {
    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final String HEADER_SOURCE = "Source";
    private static final String HEADER_DEVICE_ID = "DeviceId";


    public static Bundle getByUser(Context context, String userName) {
        Bundle bundle = new Bundle();
        if (!TextUtils.isEmpty(userName)) {
            String authToken = Accounts.getAuthToken(context, userName);
            if (!TextUtils.isEmpty(authToken)) {
                bundle.putString(HEADER_AUTHORIZATION, authToken);
            }
        }
        bundle.putString(HEADER_SOURCE, "Android");
        bundle.putString(HEADER_DEVICE_ID, DeviceManager.getInstance(context).getUDID());
        return bundle;
    }

    public static Bundle getDefault(Context context) {
        return getByUser(context,  Accounts.getDefaultUserName(context));
    }
}
