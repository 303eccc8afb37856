/*
 * Uploads images, audio and video as multipart POST requests, each returning metadata for the
 * stored file. The caller builds each MultipartBody.Part, including its form name and file name,
 * because an unnamed @Part of that type takes them from the part itself.
 */
package cn.belrimex.app4parents.network.service;

import android.content.Context;

import cn.belrimex.app4parents.model.common.AudioInfo;
import cn.belrimex.app4parents.model.common.ImageInfo;
import cn.belrimex.app4parents.model.common.VideoInfo;
import cn.belrimex.app4parents.provider.DefaultServiceProvider;

import io.reactivex.Observable;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface FileStorageService {
    static FileStorageService create(Context context) {
        return DefaultServiceProvider.create(context).create(FileStorageService.class);
    }

    @Multipart
    @POST("v1/images")
    Observable<ImageInfo> uploadImage(@Part MultipartBody.Part image);

    /**
     * Audio also sends a timestamp part as a raw RequestBody.
     */
    @Multipart
    @POST("v1/audios")
    Observable<AudioInfo> uploadAudio(@Part("timestamp") RequestBody timestamp, @Part MultipartBody.Part audio);

    @Multipart
    @POST("v1/videos")
    Observable<VideoInfo> uploadVideo(@Part MultipartBody.Part video);
}
