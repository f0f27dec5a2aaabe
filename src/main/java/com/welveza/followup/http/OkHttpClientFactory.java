/*
 * Hands out two OkHttp clients that are built lazily, because the nested holder class is only
 * initialized on the first call to either getter. The download client is derived from the default
 * one through newBuilder, so in OkHttp it shares the default client's connection pool and
 * dispatcher. Both clients retry on connection failure and use a 15-second connect timeout and a
 * 30-second read timeout.
 */
package com.welveza.followup.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpClientFactory {

    public static OkHttpClient getDefaultClient() {
        return OkHttpClientHolder.INSTANCE;
    }

    private static OkHttpClient createDefault() {
        try {
            OkHttpClient client = new OkHttpClient();
            OkHttpClient.Builder builder = client.newBuilder();

            // Certificates are checked by the platform's default trust store
            builder.retryOnConnectionFailure(true)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .connectTimeout(15, TimeUnit.SECONDS);
            client = builder.build();

            return client;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static OkHttpClient getClientForDownload() {
        return OkHttpClientHolder.INSTANCE_FOR_DOWNLOAD;
    }

    private static class OkHttpClientHolder {
        /**
         * Built in the holder's static initializer, so the RuntimeException that createDefault
         * wraps reaches the first caller as an ExceptionInInitializerError.
         */
        private static OkHttpClient INSTANCE = createDefault();

        private static OkHttpClient INSTANCE_FOR_DOWNLOAD = INSTANCE.newBuilder()
                .retryOnConnectionFailure(true)
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS)
                .build();
    }
}
