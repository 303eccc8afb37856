/*
 * Aliyun-backed OSS provider that keeps the context and service provider in its base class and
 * hands out a new AliyunTaskManager bound to itself on each getTaskManager call.
 */
package cn.belrimex.app4parents.repository.oss.aliyun;

import android.content.Context;

import cn.belrimex.app4parents.provider.DefaultServiceProvider;
import cn.belrimex.app4parents.repository.oss.OSSProvider;
import cn.belrimex.app4parents.repository.oss.OSSTaskManager;

public class Aliyun extends OSSProvider {
    public Aliyun(Context context, DefaultServiceProvider serviceProvider) {
        super(context, serviceProvider);
    }

    @Override
    public OSSTaskManager getTaskManager() {
        return new AliyunTaskManager(this);
    }
}
