package com.bribemex.kisslive.net.apis;

import j.a.l_2;

import m.j0;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public class DownloadFileApi extends BaseApi {

    interface DownloadService {

        @Streaming
        @GET
        l_2<j0> downloadVideo(@Url String fileUrl);

        @Streaming
        @GET
        l_2<j0> downloadAudio(@Url String fileUrl);
    }

    /**
     * Only the audio call has a static entry; each call creates a new service proxy from
     * getRetrofit().
     */
    public static l_2<j0> downloadAudioFile(String fileUrl) {
        return getRetrofit().create(DownloadService.class).downloadAudio(fileUrl);
    }
}
