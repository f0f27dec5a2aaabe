/*
 * Sends blocking HTTP GET and POST calls through OkHttp and returns the response body as a String.
 * The GET methods and the plain POST methods each add the same session and client headers. These
 * come from UserSystemUtil, PhoneInfoUtils and UserCenterUtil, using the stored context. The call
 * then runs on the current thread, and any non-2xx status or caught exception becomes an empty
 * string. GET routes pass through assembleGetRequestUrl, form POSTs through a FormBody built from
 * name/value pairs, and JSON POSTs send the given string as the body.
 * okHttpPostWithOriginalResponse uses only caller-supplied headers and returns status or
 * stack-trace text on failure.
 */
package com.welveza.followup.utils;

import android.content.Context;
import android.util.Log;

import com.welveza.followup.application.XSLApplicationLike;
import com.welveza.followup.http.OkHttpClientFactory;
import com.welveza.followup.model.NameValuePair;
import com.obleren.base.utils.UserCenterUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@Deprecated
public class NetDataFromService {
    private static final String TAG = NetDataFromService.class.getSimpleName();

    /**
     * Stores the context that is passed to PhoneInfoUtils and UserCenterUtil when each request's
     * headers are built; instances made here are separate from the one getInstance returns.
     */
    public NetDataFromService(Context context) {
        this.context = context;
    }

    /**
     * The first call initializes InstanceHolder, and with it INSTANCE on the application object;
     * the JVM does this once under its class-initialization lock, so later calls return that same
     * instance.
     */
    public static NetDataFromService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private Context context;

    /**
     * Synchronized on this instance, so concurrent httpPost callers run one at a time; the other
     * request methods take no lock. The result is okHttpPost's form-POST body, or "" on failure.
     */
    @Deprecated
    public synchronized String httpPost(String url, List<NameValuePair> nameValuePairs) {
        return okHttpPost(url, nameValuePairs);
    }

    @Deprecated
    private String assembleGetRequestUrl(String url, List<NameValuePair> params) {

        if (params == null) {
            return url;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append("?");
        for (NameValuePair param:params) {
            sb.append(param.getName());
            sb.append("=");
            sb.append(param.getValue());
            sb.append("&");
        }
        // Taken before the check, this is the trailing '&' when there are pairs; with an empty
        // list it is the '?', which is kept, so an empty list yields the URL followed by "?".
        final int i = sb.length() - 1;
        if (!params.isEmpty()) {
            sb.deleteCharAt(i);
        }
        return sb.toString();
    }

    //Get请求
    public String oKHttpGet(String route, List<NameValuePair> params){
        // Stays empty unless a 2xx body is read, so callers see "" for HTTP errors, network
        // failures and exceptions alike.
        String result = StringUtils.EMPTY_STRING;

        try {
            OkHttpClient mOkHttpClient = OkHttpClientFactory.getDefaultClient();
            Request request = new Request.Builder()
                    .url(assembleGetRequestUrl(route, params))
                    .addHeader("Content-Type", "application/json")
                    .addHeader("sessionKey", UserSystemUtil.getUserToken())
                    .addHeader("clientType", "android")
                    .addHeader("clientVer", PhoneInfoUtils.getInstance(context).getAppVersionNum())
                    .addHeader("X-Security-Id", UserCenterUtil.getSecurityId(context))
                    .addHeader("X-User-Agent", UserCenterUtil.getUserAgent(context))
                    .addHeader("X-User-Token", UserCenterUtil.getUserToken(context))
                    .build();


            // execute() blocks the calling thread until the response arrives or the call fails.
            Response response = mOkHttpClient.newCall(request).execute();
            // string() reads the whole body and closes it; the else branch closes the unread body
            // itself so the connection is released.
            if (response.isSuccessful()) {
                result = response.body().string();
            } else {
                response.body().close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    //Get请求
    public String oKHttpGet(String route){
        // Same headers as the overload above but always with an empty list, so the URL is the
        // route plus a trailing "?". Only IOException is caught here, so runtime failures such as
        // an invalid route reach the caller.
        String result = StringUtils.EMPTY_STRING;
        try {
            OkHttpClient mOkHttpClient = OkHttpClientFactory.getDefaultClient();
            Request request = new Request.Builder()
                    .url(assembleGetRequestUrl(route, new ArrayList<NameValuePair>()))
                    .addHeader("Content-Type", "application/json")
                    .addHeader("sessionKey", UserSystemUtil.getUserToken())
                    .addHeader("clientType", "android")
                    .addHeader("clientVer", PhoneInfoUtils.getInstance(context).getAppVersionNum())
                    .addHeader("X-Security-Id", UserCenterUtil.getSecurityId(context))
                    .addHeader("X-User-Agent", UserCenterUtil.getUserAgent(context))
                    .addHeader("X-User-Token", UserCenterUtil.getUserToken(context))
                    .build();


            Response response = mOkHttpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                result = response.body().string();
            } else {
                response.body().close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    //Post请求
    public String okHttpPost(String route, List<NameValuePair> params){
        // Form-encoded POST; a null params list fails inside getFormEncodingBuilder and is caught
        // below, giving "".
        String result = StringUtils.EMPTY_STRING;

        try {
            OkHttpClient mOkHttpClient = OkHttpClientFactory.getDefaultClient();
            // sessionKey is added and then set again with header(), which replaces every earlier
            // value of that name, so one sessionKey header is sent.
            Request request = new Request.Builder()
                    .url(route)
                    .addHeader("sessionKey", UserSystemUtil.getUserToken())
                    .addHeader("Content-Type", "application/json")
                    .header("sessionKey", UserSystemUtil.getUserToken())
                    .addHeader("clientType", "android")
                    .addHeader("clientVer", PhoneInfoUtils.getInstance(context).getAppVersionNum())
                    .addHeader("X-Security-Id", UserCenterUtil.getSecurityId(context))
                    .addHeader("X-User-Agent", UserCenterUtil.getUserAgent(context))
                    .addHeader("X-User-Token", UserCenterUtil.getUserToken(context))
                    .post(getFormEncodingBuilder(params))
                    .build();

            Response response = mOkHttpClient.newCall(request).execute();

            if (response.isSuccessful()) {
                result = response.body().string();
            } else {
                response.body().close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Sends only the given headers, without the session headers the other methods add. Returns the
     * body on 2xx, otherwise the response summary plus its headers, and on an exception its
     * stack-trace text, so a caller cannot tell success from failure by the return value alone.
     */
    public String okHttpPostWithOriginalResponse(String route, List<NameValuePair> params, Headers headers) {
        try {
            OkHttpClient mOkHttpClient = OkHttpClientFactory.getDefaultClient();
            Request request = new Request.Builder()
                    .url(route)
                    .headers(headers)
                    .post(getFormEncodingsBuilder(params))
                    .build();

            Response response = mOkHttpClient.newCall(request).execute();

            if (response.isSuccessful()) {
                return response.body().string();
            } else {
                // Response.toString() carries protocol, code, message and URL; the headers follow
                // ",headers:", and the text is logged at debug level and returned.
                String responseString = response.toString()
                        + (response.headers() == null?  "" : ",headers:" + response.headers().toString());
                Log.d(TAG, "okHttpPostWithOriginalResponse: " + responseString);
                response.body().close();
                return responseString;
            }
        }catch (Exception e){
           // Exceptions become their stack-trace text instead of being rethrown; this includes a
           // null params list failing in getFormEncodingsBuilder.
           return Log.getStackTraceString(e);
        }
    }

    //Post请求
    public String okHttpPost(String route, String json){
        // The json string is sent as given under application/json; since that media type names no
        // charset, OkHttp encodes the string as UTF-8.
        String result = StringUtils.EMPTY_STRING;

        try {
            OkHttpClient mOkHttpClient = OkHttpClientFactory.getDefaultClient();
            Request request = new Request.Builder()
                    .url(route)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("sessionKey", UserSystemUtil.getUserToken())
                    .addHeader("clientType", "android")
                    .addHeader("clientVer", PhoneInfoUtils.getInstance(context).getAppVersionNum())
                    .addHeader("X-Security-Id", UserCenterUtil.getSecurityId(context))
                    .addHeader("X-User-Agent", UserCenterUtil.getUserAgent(context))
                    .addHeader("X-User-Token", UserCenterUtil.getUserToken(context))
                    .post(RequestBody.create(MediaType.parse("application/json"), json))
                    .build();

            Response response = mOkHttpClient.newCall(request).execute();

            if (response.isSuccessful()) {
                result = response.body().string();
            } else {
                response.body().close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Adds each pair in list order; repeated names become repeated form fields, and
     * FormBody.Builder percent-encodes names and values. A null list throws on size().
     */
    private FormBody getFormEncodingBuilder(List<NameValuePair> nameValuePairs) {
        FormBody.Builder builder = new FormBody.Builder();
        for (int i = 0; i < nameValuePairs.size(); i++) {
            NameValuePair nameValuePair = nameValuePairs.get(i);
            builder.add(nameValuePair.getName(), nameValuePair.getValue());
        }
        return builder.build();
    }
    /**
     * Same body as getFormEncodingBuilder; okHttpPostWithOriginalResponse is its only caller.
     */
    private FormBody getFormEncodingsBuilder(List<NameValuePair> nameValuePairs) {
        FormBody.Builder builder = new FormBody.Builder();
        for (int i = 0; i < nameValuePairs.size(); i++) {
            NameValuePair nameValuePair = nameValuePairs.get(i);
            builder.add(nameValuePair.getName(), nameValuePair.getValue());
        }
        return builder.build();
    }

    private static class InstanceHolder {
        public static NetDataFromService INSTANCE = new NetDataFromService(XSLApplicationLike.getInstance());
    }

}
