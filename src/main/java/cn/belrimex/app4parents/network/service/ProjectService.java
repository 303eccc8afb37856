/*
 * Retrofit interface with a single GET that returns the project list as a Projects object, built
 * through DefaultServiceProvider like the other services.
 */
package cn.belrimex.app4parents.network.service;

import android.content.Context;

import cn.belrimex.app4parents.model.project.Projects;
import cn.belrimex.app4parents.provider.DefaultServiceProvider;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface ProjectService {

    static ProjectService create(Context context) {
        return DefaultServiceProvider.create(context).create(ProjectService.class);
    }

    @GET("v1/projects")
    Observable<Projects> getProjects();
}
