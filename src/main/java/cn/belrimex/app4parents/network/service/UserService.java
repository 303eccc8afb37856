/*
 * Manages a user's watchlist of students, keyed by the user id in the path: list it, add a student
 * by code and name, or remove one by student id.
 */
package cn.belrimex.app4parents.network.service;

import android.content.Context;

import cn.belrimex.app4parents.model.common.SimpleResult;
import cn.belrimex.app4parents.model.role.Student;
import cn.belrimex.app4parents.model.role.Students;
import cn.belrimex.app4parents.provider.DefaultServiceProvider;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface UserService {
    static UserService create(Context context) {
        return DefaultServiceProvider.create(context).create(UserService.class);
    }

    @GET("v1/user/{id}/watchlist")
    Observable<Students> showWatchlist(@Path("id") String id);

    @FormUrlEncoded
    @POST("v1/user/{id}/watchlist")
    Observable<Student> watchStudent(@Path("id") String id,
                                     @Field("student_code") String code, @Field("student_name") String name);

    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "v1/user/{id}/watchlist", hasBody = true)
    Observable<SimpleResult> unwatchStudent(@Path("id") String id, @Field("student_id") String idStudent);

}
