package com.welveza.ralphlib;

import com.welveza.ralphlib.module.BaseRequest;
import com.welveza.ralphlib.module.BaseResult;

import java.util.Map;

/**
 * What the app supplies to TaskMan: the stamp of every request (headers and request fields),
 * JSON conversion both ways, what to do on a reboot event, and the end of a task round.
 */
public interface onPrepareInfoListener {

    void onNetPrepare(Map<String, String> headers, BaseRequest baseRequest);

    void onComplete();

    <T> T onJsonString2Object(String json, Class<T> tClass);

    String onObject2JsonString(Object object);

    void onReboot(BaseResult.Event event);
}
