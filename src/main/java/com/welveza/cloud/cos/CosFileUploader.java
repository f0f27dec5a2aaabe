package com.welveza.cloud.cos;

import android.content.Context;

import com.welveza.cloud.FileUploader;
import com.welveza.cloud.FileUploaderOptions;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Tencent COS upload: a PUT of the file to {host}/cos/{bucket}/{key}, signed with the temporary
 * key pair (COS request signature, sha1) and carrying the session token.
 */
public class CosFileUploader extends FileUploader {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public CosFileUploader(Context context) {
        super(context);
    }

    @Override
    protected void upload(String localPath, String key, FileUploaderOptions options) throws IOException {
        CosFileUploaderOptions cos = (CosFileUploaderOptions) options;
        String path = "/" + (key.startsWith("/") ? key.substring(1) : key);
        File file = new File(localPath);
        Request request = new Request.Builder()
                .url(getUploadHost() + "/cos/" + cos.getBucket() + path)
                .header("Authorization", sign(cos, "put", path))
                .header("x-cos-security-token", cos.getSessionToken() == null ? "" : cos.getSessionToken())
                .put(RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("upload failed: HTTP " + response.code());
            }
        }
    }

    static String sign(CosFileUploaderOptions cos, String method, String path) throws IOException {
        try {
            String keyTime = cos.getStartTime() + ";" + cos.getExpiredTime();
            String signKey = hmacSha1(cos.getTmpSecretKey() == null ? "" : cos.getTmpSecretKey(), keyTime);
            String httpString = method + "\n" + path + "\n\n\n";
            String stringToSign = "sha1\n" + keyTime + "\n" + sha1(httpString) + "\n";
            String signature = hmacSha1(signKey, stringToSign);
            return "q-sign-algorithm=sha1&q-ak=" + cos.getTmpSecretId()
                    + "&q-sign-time=" + keyTime + "&q-key-time=" + keyTime
                    + "&q-header-list=&q-url-param-list=&q-signature=" + signature;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static String hmacSha1(String key, String data) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(UTF_8), "HmacSHA1"));
        return hex(mac.doFinal(data.getBytes(UTF_8)));
    }

    private static String sha1(String data) throws GeneralSecurityException {
        return hex(MessageDigest.getInstance("SHA-1").digest(data.getBytes(UTF_8)));
    }

    private static String hex(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
