package com.welveza.xslwebview.plugins.share;

import com.welveza.xslwebview.XSLWebViewInterface;
import com.welveza.xslwebview.XSLWebViewPlugin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sharing from the page: share {title, content, url, picUrl, appId, appPath, platforms[]} opens
 * the share board, shareToPlatform {..., platform, imagePath} shares to one platform. The screen
 * does the sharing; its ShareResult answers the page.
 */
public abstract class SocialSharePlugin extends XSLWebViewPlugin {

    private static final String NAME = "XSLSocialSharePlugin";

    public SocialSharePlugin(XSLWebViewInterface engine) {
        super(engine);
    }

    /**
     * Answers the page's share call.
     */
    public class ShareResult {
        private final String callbackId;

        ShareResult(String callbackId) {
            this.callbackId = callbackId;
        }

        public void onSuccess() {
            engine.invokeJsCallback(callbackId, true, "{}");
        }

        public void onFailure(String error) {
            engine.invokeJsCallback(callbackId, false, JSONObject.quote(error == null ? "" : error));
        }
    }

    @Override
    public void exec(String callbackId, String function, String params) {
        JSONObject object;
        try {
            object = new JSONObject(params);
        } catch (JSONException e) {
            reportParamsError(callbackId);
            return;
        }
        String title = object.optString("title");
        String content = object.optString("content");
        String url = object.optString("url");
        String picUrl = object.optString("picUrl");
        String appId = object.optString("appId");
        String appPath = object.optString("appPath");
        switch (function) {
            case "share":
                List<String> platforms = new ArrayList<>();
                JSONArray array = object.optJSONArray("platforms");
                for (int i = 0; array != null && i < array.length(); i++) {
                    platforms.add(array.optString(i));
                }
                doShare(title, content, url, picUrl, appId, appPath, platforms, new ShareResult(callbackId));
                break;
            case "shareToPlatform":
                shareToPlatform(title, content, url, picUrl, appId, appPath, object.optString("platform"),
                        object.optString("imagePath"), new ShareResult(callbackId));
                break;
            default:
                reportFunctionNotExists(callbackId);
                break;
        }
    }

    @Override
    public String getPluginName() {
        return NAME;
    }

    public abstract void doShare(String title, String content, String url, String picUrl, String appId,
                                 String appPath, List<String> platformList, ShareResult result);

    /**
     * Sharing to one platform; a screen that does not offer it answers the page with a failure.
     */
    public void shareToPlatform(String title, String content, String url, String picUrl, String appId,
                                String appPath, String platformName, String imagePath, ShareResult result) {
        result.onFailure("shareToPlatform not supported");
    }
}
