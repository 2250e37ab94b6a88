// Stand-in for the JetpackMvvm library's network base: builds a Retrofit service from the subclass's client and Retrofit settings.
package me.hgj.jetpackmvvm.network;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public abstract class BaseNetworkApi {

    /**
     * A Retrofit service of serviceClass against baseUrl, through the client that
     * setHttpClientBuilder configures.
     */
    public <T> T getApi(Class<T> serviceClass, String baseUrl) {
        OkHttpClient client = setHttpClientBuilder(new OkHttpClient.Builder()).build();
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl).client(client);
        return setRetrofitBuilder(builder).build().create(serviceClass);
    }

    public abstract OkHttpClient.Builder setHttpClientBuilder(OkHttpClient.Builder builder);

    public abstract Retrofit.Builder setRetrofitBuilder(Retrofit.Builder builder);
}
