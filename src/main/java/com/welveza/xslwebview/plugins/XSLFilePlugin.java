package com.welveza.xslwebview.plugins;

import android.util.Base64;

import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Files written by the page (writeFile {fileName, content, base64}) into the app's external cache
 * directory, where the upload functions of the other plugins take them by name. Answers {path}.
 */
public class XSLFilePlugin extends XSLWebViewPlugin {

    private static final String NAME = "XSLFilePlugin";

    public XSLFilePlugin(XSLWebViewInterface engine) {
        super(engine);
    }

    @Override
    public void exec(String callbackId, String function, String params) {
        if (!"writeFile".equals(function)) {
            reportFunctionNotExists(callbackId);
            return;
        }
        try {
            JSONObject object = new JSONObject(params);
            File dir = activity.getApplicationContext().getExternalCacheDir();
            File file = new File(dir, object.getString("fileName"));
            // a name that leaves the cache directory is refused
            if (dir == null || !file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                reportParamsError(callbackId);
                return;
            }
            String content = object.optString("content", "");
            byte[] bytes = object.optBoolean("base64", false)
                    ? Base64.decode(content, Base64.DEFAULT) : content.getBytes(StandardCharsets.UTF_8);
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(bytes);
            }
            JSONObject result = new JSONObject();
            result.put("path", file.getName());
            engine.invokeJsCallback(callbackId, true, result.toString());
        } catch (JSONException | IllegalArgumentException e) {
            reportParamsError(callbackId);
        } catch (IOException e) {
            engine.invokeJsCallback(callbackId, false, "{\"error\":\"write failed\"}");
        }
    }

    @Override
    public String getPluginName() {
        return NAME;
    }
}
