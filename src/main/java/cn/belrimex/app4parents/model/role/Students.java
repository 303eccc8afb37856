/*
 * Gson wrapper that maps the "students" array into list for paging code; getList is declared with
 * a raw List type, so the element type is not checked by callers.
 */
package cn.belrimex.app4parents.model.role;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import me.galrara.repository.paging.PagedResult;

public class Students implements PagedResult<Student> {
    @SerializedName("students")
    public List<Student> list;

    @Override
    public List getList() {
        return list;
    }
}
