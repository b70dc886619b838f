// Stand-in for the Remote Config backend: the published values, empty unless a test or the start publishes.
package com.google.firebase.remoteconfig;

import java.util.HashMap;
import java.util.Map;

public final class RemoteConfigServer {
    private static Map<String, String> published = new HashMap<>();

    private RemoteConfigServer() {
    }

    // Replaces the whole published set, as publishing a new template does.
    public static synchronized void publish(Map<String, String> values) {
        published = new HashMap<>(values);
    }

    public static synchronized void clear() {
        published = new HashMap<>();
    }

    static synchronized Map<String, String> fetch() {
        return new HashMap<>(published);
    }
}
