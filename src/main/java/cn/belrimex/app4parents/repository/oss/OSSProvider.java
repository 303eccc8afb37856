/*
 * Base class for an object storage backend. It keeps the application context and a service
 * provider for subclasses, and exposes the task manager that creates download tasks.
 */
package cn.belrimex.app4parents.repository.oss;

import android.content.Context;

import cn.belrimex.app4parents.provider.DefaultServiceProvider;

public abstract class OSSProvider {

    /**
     * OSSProviders.get matches this name to pick the Aliyun backend.
     */
    public static final String ALIYUN = "aliyun";

    private final Context mContext;

    private final DefaultServiceProvider mServiceProvider;

    public OSSProvider(Context context, DefaultServiceProvider serviceProvider) {
        mContext = context.getApplicationContext();
        mServiceProvider = serviceProvider;
    }

    public Context getContext() {
        return mContext;
    }

    public DefaultServiceProvider getServiceProvider() {
        return mServiceProvider;
    }

    public abstract OSSTaskManager getTaskManager();

}
