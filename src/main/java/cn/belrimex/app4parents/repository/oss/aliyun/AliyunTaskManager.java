/*
 * Creates Aliyun download tasks, each built from the owning Aliyun provider's context and service
 * provider, so every task shares that provider's configuration.
 */
package cn.belrimex.app4parents.repository.oss.aliyun;

import android.net.Uri;

import cn.belrimex.app4parents.repository.oss.OSSDownloadTask;
import cn.belrimex.app4parents.repository.oss.OSSTaskManager;

import java.io.File;

public class AliyunTaskManager implements OSSTaskManager {
    private final Aliyun mAliyun;

    public AliyunTaskManager(Aliyun aliyun) {
        mAliyun = aliyun;
    }

    @Override
    public OSSDownloadTask newTask(Uri source, File target) {
        return new AliyunDownloadTask(mAliyun.getContext(), source, target, mAliyun.getServiceProvider());
    }
}
