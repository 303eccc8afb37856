/*
 * Maps a provider name to an OSSProvider built on the stored application context and service
 * provider.
 */
package cn.belrimex.app4parents.repository.oss;

import android.content.Context;
import android.text.TextUtils;

import cn.belrimex.app4parents.provider.DefaultServiceProvider;
import cn.belrimex.app4parents.repository.oss.aliyun.Aliyun;

public class OSSProviders {

    /**
     * Every call creates a new instance, and with it a new service provider.
     */
    public static OSSProviders get(Context context) {
        return new OSSProviders(context);
    }

    private final Context mContext;

    private final DefaultServiceProvider mServiceProvider;

    public OSSProviders(Context context) {
        mContext = context.getApplicationContext();
        mServiceProvider = DefaultServiceProvider.create(context);
    }

    public Context getContext() {
        return mContext;
    }

    public DefaultServiceProvider getServiceProvider() {
        return mServiceProvider;
    }

    /**
     * Only the ALIYUN name is recognized, and a fresh Aliyun is built each time. Any other name,
     * null included, throws UnsupportedOperationException.
     */
    public OSSProvider get(String provider) {
        if (TextUtils.equals(OSSProvider.ALIYUN, provider)) {
            return new Aliyun(mContext, mServiceProvider);
        }
        throw new UnsupportedOperationException();
    }

}
