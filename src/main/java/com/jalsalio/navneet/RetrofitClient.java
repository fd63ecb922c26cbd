/*
 * Lazily creates one Retrofit instance with Gson conversion, the AppConstants base URL and an
 * OkHttp client with custom timeouts, and returns that same instance on every later call.
 */
package com.jalsalio.navneet;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

public class RetrofitClient {
    public static final String BASE_URL = AppConstants.baseUrl;
    private static Retrofit retrofit=null;

    public static Retrofit getClient()
    {
        OkHttpClient.Builder client=new OkHttpClient.Builder();
        client.connectTimeout(3L, TimeUnit.MINUTES);
        client.readTimeout(50L, TimeUnit.SECONDS);
        client.writeTimeout(50L, TimeUnit.SECONDS);
        OkHttpClient httpClient=client.build();
        // An OkHttpClient is built on every call, but only the one from the first call is
        // attached; later calls return the cached Retrofit.
        if(retrofit==null)
        {
            Retrofit.Builder builder=new Retrofit.Builder();
            builder.client(httpClient);
            builder.baseUrl(BASE_URL);
            builder.addConverterFactory(GsonConverterFactory.create());
            retrofit=builder.build();
        }
        return retrofit;
    }
}
