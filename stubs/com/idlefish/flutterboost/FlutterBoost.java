// Stand-in for FlutterBoost's entry point (it hosts Flutter pages inside the app; the Flutter engine and
// its Dart code are not rebuilt). Plain: setup() creates one stand-in FlutterEngine, hands it to the
// caller's callback to register plugins, and keeps the delegate for native/Flutter route requests.
package com.idlefish.flutterboost;

import android.app.Application;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterBoost {

    private static final FlutterBoost INSTANCE = new FlutterBoost();

    private FlutterEngine engine;
    private FlutterBoostDelegate delegate;

    public static FlutterBoost instance() {
        return INSTANCE;
    }

    public void setup(Application application, FlutterBoostDelegate delegate, Callback callback) {
        this.delegate = delegate;
        if (engine == null) {
            engine = new FlutterEngine(application);
        }
        if (callback != null) {
            callback.onStart(engine);
        }
    }

    public FlutterEngine getEngine() {
        return engine;
    }

    public FlutterBoostDelegate getDelegate() {
        return delegate;
    }

    public interface Callback {
        void onStart(FlutterEngine engine);
    }
}
