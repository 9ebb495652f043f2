/*
 * Builds a Retrofit proxy for a service interface on an OkHttp client that adds a bearer token to
 * every request, with RxJava3 call adaptation and Gson conversion. Each create call builds a new
 * OkHttpClient, so callers that keep the returned proxy avoid rebuilding the client and its
 * connection pool.
 */
package com.weldator.filecloudmanage.cloud.oneDrive.api;

import com.weldator.filecloudmanage.cloud.oneDrive.OneDriveHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {

    public static <T> T create(String baseUrl, Class<T> clazz) {
        Interceptor tokenInterceptor = new TokenInterceptor();

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .addInterceptor(tokenInterceptor)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .baseUrl(baseUrl)
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        return retrofit.create(clazz);
    }

    public static class TokenInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            // The token is read on each request, so a token replaced in OneDriveHelper is used by
            // the next call without building a new client; header() replaces any Authorization
            // value already set.
            Request newRequest = originalRequest.newBuilder()
                    .header("Authorization", "Bearer " + OneDriveHelper.getInstance().getiAuthenticationResult().getAccessToken())
                    .build();

            return chain.proceed(newRequest);
        }
    }
}
