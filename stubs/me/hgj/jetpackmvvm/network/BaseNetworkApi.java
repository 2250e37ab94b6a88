// Stand-in for JetpackMvvm's BaseNetworkApi: builds Retrofit services over one OkHttp client that subclasses configure.
package me.hgj.jetpackmvvm.network;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public abstract class BaseNetworkApi {
    private OkHttpClient okHttpClient;

    public <T> T getApi(Class<T> serviceClass, String baseUrl) {
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl).client(client());
        return setRetrofitBuilder(builder).build().create(serviceClass);
    }

    private synchronized OkHttpClient client() {
        if (okHttpClient == null) {
            okHttpClient = setHttpClientBuilder(new OkHttpClient.Builder()).build();
        }
        return okHttpClient;
    }

    public abstract OkHttpClient.Builder setHttpClientBuilder(OkHttpClient.Builder builder);

    public abstract Retrofit.Builder setRetrofitBuilder(Retrofit.Builder builder);
}
