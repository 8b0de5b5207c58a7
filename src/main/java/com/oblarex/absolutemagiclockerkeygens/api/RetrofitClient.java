/*
 * Builds PostService instances. One OkHttpClient is shared by all of them. Each getPostService
 * call makes a new Retrofit with the base URL read at that moment, Gson parsing, and callbacks
 * posted to the main looper.
 */
package com.oblarex.absolutemagiclockerkeygens.api;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {

    /**
     * RetrofitClient2 derives its client from this one with newBuilder, which keeps the same
     * connection pool and dispatcher.
     */
    static final OkHttpClient client = new OkHttpClient();

    // The backend's address: the setting "emi.api.url", by default the stub server of stubs/ on
    // this machine. It is read on each call, so a changed setting takes effect at once.
    public static String baseUrl() {
        // Retrofit rejects a base URL whose path does not end in "/", so any value set for
        // emi.api.url needs one.
        return System.getProperty("emi.api.url", "http://localhost:8089/");
    }

    public static PostService getPostService() {
        return create(client);
    }

    static PostService create(OkHttpClient httpClient) {
        Handler mainThread = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl())
                .client(httpClient)
                // Callbacks touch the views, so they run on the main thread as on a device.
                .callbackExecutor(mainThread::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(PostService.class);
    }
}
