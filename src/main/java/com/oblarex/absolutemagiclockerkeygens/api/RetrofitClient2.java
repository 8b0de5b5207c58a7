/*
 * Derives an upload client from RetrofitClient's shared client, changing only the write and read
 * timeouts.
 */
package com.oblarex.absolutemagiclockerkeygens.api;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

// The client for photo uploads: the same backend, with more time for the upload to finish.
public class RetrofitClient2 {

    /**
     * Two minutes each, against OkHttp's ten-second default; the connection pool and dispatcher
     * stay shared.
     */
    static final OkHttpClient client = RetrofitClient.client.newBuilder()
            .writeTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .build();

    /**
     * Goes through the same create, so the base URL, converter and main-thread callbacks match the
     * ordinary client.
     */
    public static PostService getPostService() {
        return RetrofitClient.create(client);
    }
}
