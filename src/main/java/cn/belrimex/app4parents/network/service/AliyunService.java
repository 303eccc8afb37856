/*
 * Fetches an STS token from one endpoint in two ways: getStsToken returns an Observable, while
 * getStsTokenSync returns the StsToken directly for callers that need the value in line.
 */
package cn.belrimex.app4parents.network.service;

import android.content.Context;

import cn.belrimex.app4parents.model.aliyun.StsToken;
import cn.belrimex.app4parents.provider.DefaultServiceProvider;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface AliyunService {
    static AliyunService create(Context context) {
        return DefaultServiceProvider.create(context).create(AliyunService.class);
    }

    @GET("v1/aliyun/sts/token")
    Observable<StsToken> getStsToken();

    @GET("v1/aliyun/sts/token")
    StsToken getStsTokenSync();
}
