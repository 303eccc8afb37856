/*
 * Declares general app endpoints for requesting and checking a verification code, sending feedback
 * and reading version info.
 */
package cn.belrimex.app4parents.network.service;

import android.content.Context;

import cn.belrimex.app4parents.model.common.SimpleResult;
import cn.belrimex.app4parents.model.common.VersionInfo;
import cn.belrimex.app4parents.provider.DefaultServiceProvider;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface AppService {

    static AppService create(Context context) {
        return DefaultServiceProvider.create(context).create(AppService.class);
    }

    /**
     * The use value is passed through unchanged as a query parameter; checkCaptcha sends the same
     * phone_number and use parameters alongside the code.
     */
    @GET("v1/verification_code")
    Observable<SimpleResult> requestCaptcha(@Query("phone_number") String phone,
                             @Query("use") int use);

    /**
     * Because this is a GET, the code travels in the URL query string rather than in a body.
     */
    @GET("v1/received_verification_code")
    Observable<SimpleResult> checkCaptcha(@Query("phone_number") String phone,
                           @Query("use") int use,
                           @Query("verification_code") String captcha);

    @FormUrlEncoded
    @POST("v1/feedback")
    Observable<SimpleResult> feedback(@Field("content") String content);

    @GET("v1/version")
    Observable<VersionInfo> getVersion();

}
