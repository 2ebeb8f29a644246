package eu.prideno.rc.commons;

import eu.prideno.common.data.DateTime;
import eu.prideno.common.net.SocketIO;

import java.io.IOException;

/**
 * Đại diện kết nối đã được đệm, chờ để gia nhập cộng đồng của kết nối máy chủ
 */
public class DgrcBufferedConnection implements AutoCloseable {

    private final String identityString;
    private final String info;
    private final SocketIO io;
    /**
     * The refreshed time starts equal to the creation time until the first successful ping.
     */
    private final DateTime created = DateTime.now();
    private final DgrcBufferedConnectionServer server;
    private DateTime refreshed = created;

    /**
     * Package-private, so only the server in this package creates buffered connections and binds
     * them to itself.
     */
    DgrcBufferedConnection(String identityString, String info, SocketIO io, DgrcBufferedConnectionServer server) {
        this.identityString = identityString;
        this.info = info;
        this.io = io;
        this.server = server;
    }

    /**
     * Refresh the connection; not supported yet.
     */
    boolean refresh() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public String getGuid() {
        return identityString;
    }

    public String getInfo() {
        return info;
    }

    public SocketIO getIo() {
        return io;
    }

    public DateTime getCreated() {
        return created;
    }

    public DateTime getRefreshed() {
        return refreshed;
    }

    public void refreshed() {
        refreshed = DateTime.now();
    }

    @Override
    public void close() throws IOException {
        // The server is told about the close even if closing the socket throws, so the connection
        // never stays listed in its pools.
        try {
            io.close();
        } finally {
            server.connectionClosed(this);
        }
    }
}
