package sylavia.babycabs.core;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import stubserver.TrackingServer;

/**
 * The tracking-service stand-in, started from its seed for each test (each test runs with a new
 * application) on a free port; the JVM proxy setting points the app's service hosts at it.
 * Call it before the app first reaches the service in a test.
 */
public final class StubServer {
    private static TrackingServer server;
    private static Object startedFor;

    private StubServer() {
    }

    public static synchronized TrackingServer get() {
        Object app = RuntimeEnvironment.getApplication();
        if (server == null || startedFor != app) {
            if (server != null) {
                server.stop();
            }
            try {
                server = TrackingServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            startedFor = app;
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }
}
