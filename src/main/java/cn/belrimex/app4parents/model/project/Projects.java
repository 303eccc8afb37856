/*
 * Gson wrapper that maps the "projects" array into list and hands it to paging code through
 * PagedResult.getList.
 */
package cn.belrimex.app4parents.model.project;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import me.galrara.repository.paging.PagedResult;

public class Projects implements PagedResult<Project> {
    @SerializedName("projects")
    public List<Project> list;

    @Override
    public List<Project> getList() {
        return list;
    }
}
