/*
 * Native module that lets mini program JavaScript upload an image file through the app's
 * UploadUtils. It reads a file path and a scene from the JSON argument and turns mini-program
 * "_doc" paths into absolute ones. It reports the outcome to the JavaScript callback as a map
 * holding either an error message or the saved file URL.
 */
package com.welveza.uniUtils.uniModules;

import com.alibaba.fastjson.JSONObject;
import com.drarorel.dossier.util.IOUtils;
import com.drarorel.dossier.util.UploadUtils;
import com.welveza.cloud.domain.UploadCredentials;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UniUploadModule extends UniDestroyableModule {
    public final static String UNI_UPLOAD_PLUGIN = "Upload-UniPlugin-App";
    public final static String VERSION = "0.0.1";
    public final static String LOG_TAG = "Upload.UniModule";

    private static final String MODULE_NAME = "UniUploadModule";


    @UniJSMethod()
    public void uploadImage(JSONObject json, UniJSCallback callback){
        Map map = json.getInnerMap();
        // Both keys are required: a missing key makes toString throw before any upload starts, and
        // that exception is not caught here.
        String filePath = map.get("filePath").toString();
        String scene = map.get("scene").toString();
        // Paths starting with "_doc" are placed under the app's base file directory, e.g.
        // "_doc/a.png" becomes "<base dir>/_doc/a.png". Other paths are used as given.
        if(filePath.startsWith("_doc")) filePath = IOUtils.getBaseFileDir(mUniSDKInstance.getContext())+"/"+filePath;
        // Declared final so the anonymous callback can fill it; it receives errmsg on failure or
        // fileUrl on success before being sent to JavaScript.
        final Map resultMap = new HashMap();
        // 调用云 sdk 上传
        UploadUtils.uploadFile(mUniSDKInstance.getContext(), new File(filePath), scene, new UploadUtils.UploadFinish() {
            @Override
            public void uploadFailure(String errorMessage){
                resultMap.put("errmsg",errorMessage);
                callback.invoke(resultMap);
            }
            @Override
            public void uploadSuccess(UploadCredentials.FileInfo fileInfo){
                resultMap.put("fileUrl",fileInfo.getSaveUrl());
                callback.invoke(resultMap);
            }
            @Override
            public void uploadStart(){

            }
        });
    }


    @Override
    public void destroy() {

    }
}
