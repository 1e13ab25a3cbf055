package testsupport;

import stubserver.StubServer;

/**
 * The stand-in server for the tests of one JVM: started once on port 443 (the hosts file of the test run points every
 * host name of the program at 127.0.0.1), given its documents by each test.
 */
public final class StandIn {
    private static StubServer server;

    private StandIn() {
    }

    public static synchronized StubServer server() {
        if (server == null) {
            server = StubServer.start(null);
        }
        return server;
    }
}
