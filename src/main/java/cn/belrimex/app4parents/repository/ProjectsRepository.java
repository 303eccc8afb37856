/*
 * Fetches the list of projects from the default API server and returns it as an RxTask. The paged
 * response is flattened with PagingUtils.getList, and each project's baseUrl is rewritten through
 * ServerProvider.compileBaseUrl before the list is emitted.
 */
package cn.belrimex.app4parents.repository;

import android.content.Context;

import cn.belrimex.app4parents.manager.ServerProvider;
import cn.belrimex.app4parents.model.project.Project;
import cn.belrimex.app4parents.network.service.ProjectService;
import cn.belrimex.app4parents.provider.SimpleServiceProvider;

import fit.knowhatodo.repository.DebuggingSupportedRepository;

import io.reactivex.Observable;

import java.util.List;

import me.galrara.httpservice.MockDataFactoryProvider;
import me.galrara.repository.common.RxTask;
import me.galrara.repository.paging.util.PagingUtils;
import me.galrara.utils.ListUtils;

public class ProjectsRepository extends DebuggingSupportedRepository {

    public static ProjectsRepository create(Context context) {
        return new ProjectsRepository(SimpleServiceProvider.create(), MockDataFactoryProvider.create(context));
    }

    private final SimpleServiceProvider mServiceProvider;

    public ProjectsRepository(SimpleServiceProvider serviceProvider, MockDataFactoryProvider mockProviderFactory) {
        super(mockProviderFactory);

        mServiceProvider = serviceProvider;
    }

    public RxTask<List<Project>> list() {
        // The project list is asked of the server the app's setting names, not of a fixed host.
        String projectsUrl = ServerProvider.getDefault(null).getDefaultApiServerBaseUrl();
        // The base URL is read on every call rather than stored, so createSafely always receives
        // the current value.
        ProjectService service = mServiceProvider.createSafely(projectsUrl, ProjectService.class);

        Observable<List<Project>> observable = service.getProjects()
                .map(PagingUtils::getList)
                .map(list -> {
                    // An empty list is returned untouched. Otherwise each project's baseUrl is
                    // replaced in place on the same objects that are emitted.
                    if (!ListUtils.isEmpty(list)) {
                        for (Project project : list) {
                            project.baseUrl = ServerProvider.compileBaseUrl(project.baseUrl);
                        }
                    }
                    return list;
                });

        return createTask(observable);
    }

}
