// Stand-in for Flutter's navigation channel (plain): keeps the route stack the app asks for.
package io.flutter.embedding.engine.systemchannels;

import java.util.ArrayDeque;
import java.util.Deque;

public class NavigationChannel {
    private final Deque<String> routes = new ArrayDeque<>();

    public void pushRoute(String route) {
        routes.push(route);
    }

    public void popRoute() {
        routes.poll();
    }

    public String currentRoute() {
        return routes.peek();
    }
}
