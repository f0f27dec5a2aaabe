/*
 * Supplies shared OkHttpClient instances built lazily through a holder class, so both clients are
 * created on first access to either getter and then reused. The download client is derived from
 * the default through newBuilder, which shares its connection pool and dispatcher, and it applies
 * the same retry and timeout settings.
 */
package com.drarorel.dossier.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class OkHttpClientFactory {

    public static OkHttpClient getDefaultClient() {
        return OkHttpClientHolder.INSTANCE;
    }

    /**
     * Enables retry on connection failure, with a 30 s read timeout and a 15 s connect timeout.
     * Any exception while building is rethrown unchecked, which surfaces as
     * ExceptionInInitializerError from the holder.
     */
    private static OkHttpClient createDefault() {
        try {
            final OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

            // Certificates are validated by the platform's default trust manager
            // @formatter:off
            builder.retryOnConnectionFailure(true)
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS);
            // @formatter:on

            return builder.build();
        } catch (final Exception e) {
            throw new RuntimeException(e);
        }
    }

    static OkHttpClient getClientForDownload() {
        return OkHttpClientHolder.INSTANCE_FOR_DOWNLOAD;
    }

    private static class OkHttpClientHolder {
        /**
         * INSTANCE must be initialized before INSTANCE_FOR_DOWNLOAD, which reads it. Their textual
         * order guarantees this.
         */
        private static OkHttpClient INSTANCE = OkHttpClientFactory.createDefault();
        private static OkHttpClient INSTANCE_FOR_DOWNLOAD = OkHttpClientHolder.INSTANCE.newBuilder()
            .retryOnConnectionFailure(true)
            .readTimeout(30, TimeUnit.SECONDS)
            .connectTimeout(15, TimeUnit.SECONDS)
            .build();
    }
}
