package com.bribemex.kisslive.net.apis;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public class DownloadFileApi extends BaseApi {

    interface DownloadService {

        @Streaming
        @GET
        Observable<ResponseBody> downloadVideo(@Url String fileUrl);

        @Streaming
        @GET
        Observable<ResponseBody> downloadAudio(@Url String fileUrl);
    }

    /**
     * Only the audio call has a static entry; each call creates a new service proxy from
     * getDefaultRetrofit().
     */
    public static Observable<ResponseBody> downloadAudioFile(String fileUrl) {
        return getDefaultRetrofit().create(DownloadService.class).downloadAudio(fileUrl);
    }
}
