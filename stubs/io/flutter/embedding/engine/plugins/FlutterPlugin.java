// Stand-in for Flutter's plugin interface (plain).
package io.flutter.embedding.engine.plugins;

import android.content.Context;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;

public interface FlutterPlugin {

    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);

    class FlutterPluginBinding {
        private final Context applicationContext;
        private final FlutterEngine engine;
        private final BinaryMessenger binaryMessenger;

        public FlutterPluginBinding(Context applicationContext, FlutterEngine engine, BinaryMessenger binaryMessenger) {
            this.applicationContext = applicationContext;
            this.engine = engine;
            this.binaryMessenger = binaryMessenger;
        }

        public Context getApplicationContext() {
            return applicationContext;
        }

        public FlutterEngine getFlutterEngine() {
            return engine;
        }

        public BinaryMessenger getBinaryMessenger() {
            return binaryMessenger;
        }
    }
}
