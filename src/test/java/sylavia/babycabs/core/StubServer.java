package sylavia.babycabs.core;

import java.io.IOException;

import stubserver.TrackingServer;

/**
 * The tracking-service stand-in, started once per test JVM on a free port; the JVM proxy
 * setting points the app's service hosts at it.
 */
public final class StubServer {
    private static TrackingServer server;

    private StubServer() {
    }

    public static synchronized TrackingServer get() {
        if (server == null) {
            try {
                server = TrackingServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }
}
