/*
 * Declares the account endpoints as a Retrofit interface: sign-in and sign-up return an AuthToken,
 * while password change and reset return a SimpleResult. Every call sends its arguments as
 * form-encoded fields and is exposed as an RxJava Observable.
 */
package cn.belrimex.app4parents.network.service;

import android.content.Context;

import cn.belrimex.app4parents.model.common.AuthToken;
import cn.belrimex.app4parents.model.common.SimpleResult;
import cn.belrimex.app4parents.provider.DefaultServiceProvider;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface AccountService {

    /**
     * Obtains the implementation through DefaultServiceProvider.createService, whereas the other
     * services in this package call create(context).create(...).
     */
    static AccountService create(Context context) {
        return DefaultServiceProvider.<AccountService>createService(context, AccountService.class);
    }

    /**
     * The mobile argument is sent under the form field name username.
     */
    @POST("v1/auth/access_token")
    @FormUrlEncoded
    Observable<AuthToken> signIn(@Field("username") String mobile,
                  @Field("password") String password);

    @POST("v1/account")
    @FormUrlEncoded
    Observable<AuthToken> signUp(@Field("phone_number") String mobile,
                  @Field("password") String password,
                  @Field("verification_code") String code,
                  @Field("student_code") String selectedStudentCode,
                  @Field("student_name") String selectedStudentName);

    @POST("v1/account/password2")
    @FormUrlEncoded
    Observable<SimpleResult> changePassword(@Field("original_password") String oldPassword,
                             @Field("new_password") String newPassword);

    /**
     * Identifies the account by phone number and verification code, not by the current password as
     * changePassword does.
     */
    @FormUrlEncoded
    @POST("v1/account/password")
    Observable<SimpleResult> resetPassword(@Field("phone_number") String mobile,
                            @Field("verification_code") String code,
                            @Field("password") String newPassword);
}
