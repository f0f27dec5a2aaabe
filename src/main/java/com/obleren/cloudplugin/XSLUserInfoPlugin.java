package com.obleren.cloudplugin;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The user channel between the Flutter pages and the app: Flutter asks for the user headers, and
 * the app tells Flutter of a new user ("updateUserHeader") through invokeMethod.
 */
public class XSLUserInfoPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public static final String CHANNEL = "xsl_user_info_plugin";

    private final XSLUserInfoPluginInterface pluginInterface;
    private MethodChannel channel;

    public XSLUserInfoPlugin(XSLUserInfoPluginInterface pluginInterface) {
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

    public void invokeMethod(String method, Object arguments, MethodChannel.Result result) {
        if (channel != null) {
            channel.invokeMethod(method, arguments, result);
        }
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        if ("getUserHeader".equals(call.method)) {
            result.success(pluginInterface.getUserHeader());
        } else {
            result.notImplemented();
        }
    }
}
