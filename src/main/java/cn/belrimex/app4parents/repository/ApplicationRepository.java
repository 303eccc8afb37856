/*
 * Provides app-level operations: sending user feedback and fetching the latest version info
 * through the app service, and summing the on-disk size of temporary directories. The network
 * calls hand their observables directly to createTask. The size computation is wrapped in an
 * observable so that it fits the same RxTask flow.
 */
package cn.belrimex.app4parents.repository;

import android.content.Context;

import cn.belrimex.app4parents.model.common.SimpleResult;
import cn.belrimex.app4parents.model.common.VersionInfo;
import cn.belrimex.app4parents.network.service.AppService;
import cn.belrimex.app4parents.provider.DefaultServiceProvider;

import fit.knowhatodo.repository.DebuggingSupportedRepository;

import io.reactivex.Observable;

import java.io.File;
import java.util.List;

import me.galrara.httpservice.MockDataFactoryProvider;
import me.galrara.repository.common.RxTask;
import me.galrara.utils.io.FileSizeUtils;

public class ApplicationRepository extends DebuggingSupportedRepository {

    public static ApplicationRepository create(Context context) {
        DefaultServiceProvider serviceProvider = DefaultServiceProvider.create(context);
        MockDataFactoryProvider mockDataFactoryProvider = MockDataFactoryProvider.create(context);
        return new ApplicationRepository(serviceProvider, mockDataFactoryProvider);
    }

    public ApplicationRepository(
            DefaultServiceProvider serviceProvider,
            MockDataFactoryProvider mockDataFactoryProvider) {

        // The mock factory goes to the base class; only the service provider is kept in this
        // class.
        super(mockDataFactoryProvider);
        mServiceProvider = serviceProvider;
    }

    private final DefaultServiceProvider mServiceProvider;

    public RxTask<SimpleResult> feedback(String feedback) {
        AppService service = mServiceProvider.create(AppService.class);
        return createTask(service.feedback(feedback));
    }

    public RxTask<VersionInfo> showLatestVersion() {
        AppService service = mServiceProvider.create(AppService.class);
        return createTask(service.getVersion());
    }

    /**
     * The sizes are summed in a map step, so the directories are walked when the task's observable
     * is subscribed, not when this method is called. An empty list yields 0. Directories of 1024
     * and 2048 bytes yield 3072.
     */
    public RxTask<Long> computeTempFileDirsSize(List<File> tempFileDirs) {
        Observable<Long> observable = Observable
                .just(tempFileDirs)
                .map(list -> {
                    long totalBytes = 0;
                    for (File dir : list) {
                        long bytes = FileSizeUtils.getBytes(dir);
                        totalBytes += bytes;
                    }
                    return totalBytes;
                });

        return createTask(observable);
    }
}
