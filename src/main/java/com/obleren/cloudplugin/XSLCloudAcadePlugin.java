package com.obleren.cloudplugin;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The cloud academy channel between the Flutter pages and the app: calls from Flutter go to the
 * app's XSLCloudAcadePluginInterface, and invokeMethod sends calls (such as "flutter_navigator")
 * to Flutter.
 */
public class XSLCloudAcadePlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public static final String CHANNEL = "xsl_cloud_acade_plugin";

    private final XSLCloudAcadePluginInterface pluginInterface;
    private MethodChannel channel;

    public XSLCloudAcadePlugin(XSLCloudAcadePluginInterface pluginInterface) {
        this.pluginInterface = pluginInterface;
    }

    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        channel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        if (channel != null) {
            channel.setMethodCallHandler(null);
            channel = null;
        }
    }

    /**
     * Calls method on the Flutter side; dropped while no engine is attached.
     */
    public void invokeMethod(String method, Object arguments, MethodChannel.Result result) {
        if (channel != null) {
            channel.invokeMethod(method, arguments, result);
        }
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "share":
                pluginInterface.share(call.argument("url"), call.argument("title"), call.argument("des"), call.argument("photoUrl"));
                result.success(null);
                break;
            case "chooseImg":
                pluginInterface.chooseImg(intArg(call, "maxNum", 9), result::success);
                break;
            case "uploadImg":
                pluginInterface.uploadImg(call.argument("prefix"), call.argument("uploadUrl"),
                        listArg(call, "photoSelecteds"), result::success);
                break;
            case "goBack":
                pluginInterface.goBack(boolArg(call, "isOverride"));
                result.success(null);
                break;
            case "hidMainTab":
                pluginInterface.hidMainTab();
                result.success(null);
                break;
            case "showMainTab":
                pluginInterface.showMainTab();
                result.success(null);
                break;
            case "hideBar":
                pluginInterface.hideBar(boolArg(call, "ishideTab"));
                result.success(null);
                break;
            case "goCloudClassRoom":
                pluginInterface.goCloudClassRoom(call.argument("uuid"));
                result.success(null);
                break;
            case "goLinkDetail":
                pluginInterface.goLinkDetail(call.argument("url"), call.argument("linkId"));
                result.success(null);
                break;
            case "goWebView":
                pluginInterface.goWebView(call.argument("url"));
                result.success(null);
                break;
            case "playAudio":
                pluginInterface.playAudio(call.argument("audioUrl"), result::success);
                break;
            case "stopAudio":
                pluginInterface.stopAudio(call.argument("filePath"));
                result.success(null);
                break;
            case "pushNativePage":
                pluginInterface.pushNativePage(call.argument("uri"));
                result.success(null);
                break;
            case "previewImages":
                pluginInterface.previewImages(listArg(call, "photoUrls"), intArg(call, "position", 0));
                result.success(null);
                break;
            case "trackEvent":
                Map<String, Object> params = call.argument("params");
                pluginInterface.trackEvent(call.argument("id"), params == null ? new HashMap<>() : params);
                result.success(null);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private static int intArg(MethodCall call, String key, int defaultValue) {
        Number value = call.argument(key);
        return value == null ? defaultValue : value.intValue();
    }

    private static boolean boolArg(MethodCall call, String key) {
        Boolean value = call.argument(key);
        return value != null && value;
    }

    private static List<String> listArg(MethodCall call, String key) {
        List<String> value = call.argument(key);
        return value == null ? new ArrayList<>() : value;
    }
}
