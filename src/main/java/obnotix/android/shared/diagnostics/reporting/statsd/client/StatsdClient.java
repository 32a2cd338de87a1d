/*
 * Holds a prefix, a target address and a fresh UDP socket; the constructor does no DNS lookup,
 * since createUnresolved keeps the hostname as text.
 */
package obnotix.android.shared.diagnostics.reporting.statsd.client;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * A statsd client sending over UDP to hostname:port, each metric name under the optional prefix.
 */
public final class StatsdClient {

    /**
     * Static, so one handler is shared by every client.
     */
    private static DefaultStatsdHandler handler;

    private final String prefix;
    private final InetSocketAddress address;
    private final DatagramSocket socket;

    public StatsdClient(String prefix, String hostname, int port) throws SocketException {
        this.prefix = prefix;
        this.address = InetSocketAddress.createUnresolved(hostname, port);
        // Binds to a free local port and throws SocketException when no socket can be opened.
        this.socket = new DatagramSocket();
    }

    public static void setHandler(DefaultStatsdHandler handler) {
        StatsdClient.handler = handler;
    }
}
