/*
 * Holds shared OkHttpClient instances using a nested holder class. The JVM initializes that class,
 * thread-safely, on the first call to either getter, building INSTANCE and then deriving
 * INSTANCE_FOR_DOWNLOAD, so each client is created once per process.
 */
package com.welveza.baseService;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpClientFactory {

    public static OkHttpClient getDefaultClient() {
        return OkHttpClientHolder.INSTANCE;
    }

    private static OkHttpClient createDefault() {
        try {
            OkHttpClient.Builder builder = (new OkHttpClient()).newBuilder();

            builder
                    .retryOnConnectionFailure(true)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .connectTimeout(15L, TimeUnit.SECONDS);
            return builder.build();
        } catch (Exception e) {
            // Any builder failure is wrapped unchecked and so escapes as a class initialization
            // error from the holder.
            throw new RuntimeException(e);
        }
    }

    private static class OkHttpClientHolder {
        private static OkHttpClient INSTANCE = OkHttpClientFactory.createDefault();
        /**
         * newBuilder() keeps INSTANCE's connection pool and dispatcher, so download traffic shares
         * them.
         */
        private static OkHttpClient INSTANCE_FOR_DOWNLOAD = INSTANCE.newBuilder().retryOnConnectionFailure(true)
                .readTimeout(30L, TimeUnit.SECONDS)
                .connectTimeout(15L, TimeUnit.SECONDS)
                .build();
    }

    static OkHttpClient getClientForDownload() {
        return OkHttpClientHolder.INSTANCE_FOR_DOWNLOAD;
    }
}
