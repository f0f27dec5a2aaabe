// Stand-in for Flutter's engine (a Dart runtime and renderer, not rebuilt). Plain: it holds the
// registered plugins and a navigation channel; no Dart code runs, so nothing answers on the channels.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.systemchannels.NavigationChannel;
import io.flutter.plugin.common.BinaryMessenger;

public class FlutterEngine {

    private final BinaryMessenger messenger = new BinaryMessenger() {
    };
    private final PluginRegistry plugins;
    private final NavigationChannel navigationChannel = new NavigationChannel();

    public FlutterEngine(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        plugins = new PluginRegistry(new FlutterPlugin.FlutterPluginBinding(app, this, messenger));
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    public NavigationChannel getNavigationChannel() {
        return navigationChannel;
    }

    public BinaryMessenger getDartExecutor() {
        return messenger;
    }
}
