// Stand-in for FlutterBoost's route request (plain).
package com.idlefish.flutterboost;

import java.util.Map;

public class FlutterBoostRouteOptions {
    private final String pageName;
    private final Map<String, Object> arguments;

    public FlutterBoostRouteOptions(String pageName, Map<String, Object> arguments) {
        this.pageName = pageName;
        this.arguments = arguments;
    }

    public String pageName() {
        return pageName;
    }

    public Map<String, Object> arguments() {
        return arguments;
    }
}
