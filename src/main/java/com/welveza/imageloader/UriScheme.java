package com.welveza.imageloader;

/**
 * URI schemes that XSLImageLoader loads from besides http(s).
 */
public class UriScheme {

    public enum Scheme {
        /** a local file: file:///sdcard/a.jpg */
        FILE("file"),
        /** a drawable by resource id: drawable://2131231400 */
        DRAWABLE("drawable");

        private final String uriPrefix;

        Scheme(String scheme) {
            uriPrefix = scheme + "://";
        }

        /** Prefixes the path with this scheme, e.g. FILE.wrap("/sdcard/a.jpg"). */
        public String wrap(String path) {
            return uriPrefix + path;
        }
    }
}
