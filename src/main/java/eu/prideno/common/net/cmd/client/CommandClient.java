package eu.prideno.common.net.cmd.client;

import eu.prideno.common.net.SocketIO;
import eu.prideno.common.sdb.Recordset;

import java.io.IOException;
import java.net.Socket;

/**
 * Client of the command protocol over {@link SocketIO}: a greeting and an authentication on
 * connect, then commands (verb, arguments, optional recordset payload), each answered by a reply
 * (status, message, optional recordset).
 */
public class CommandClient implements AutoCloseable {

    @FunctionalInterface
    public interface PayloadWriter {
        void write() throws IOException;
    }

    private final String host;
    private final int port;
    private final String authMethod;
    private final String secret;
    private SocketIO io;
    private String serverHelo;

    public CommandClient(String host, int port, String authMethod, String secret) {
        this.host = host;
        this.port = port;
        this.authMethod = authMethod;
        this.secret = secret;
    }

    public void connect() throws IOException {
        Socket socket = new Socket(host, port);
        socket.setTcpNoDelay(true);
        io = new SocketIO(socket);
        serverHelo = io.readString();
        io.writeString(authMethod);
        io.writeString(secret);
        io.outputStream.flush();
        CommandResponse response = readResponse("AUTH");
        if (!"+OK".equals(response.status)) {
            close();
            throw new IOException("Authentication failed: " + response.getMessage());
        }
    }

    private CommandResponse readResponse(String verb) throws IOException {
        String status = io.readString();
        String message = io.readString();
        Recordset rs = io.readInt() != 0 ? io.readRecordset() : null;
        return new CommandResponse(verb, status, message, rs);
    }

    @Override
    public void close() throws IOException {
        SocketIO open = io;
        io = null;
        if (open != null)
            open.close();
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getServerHelo() {
        return serverHelo;
    }

    public SocketIO getIo() {
        return io;
    }

    public CommandResponse sendCommand(String verb, String... args) throws IOException {
        return sendCommand(verb, null, args);
    }

    public synchronized CommandResponse sendCommand(String verb, PayloadWriter payload, String... args) throws IOException {
        io.writeString(verb);
        io.writeInt(args.length);
        for (String arg : args)
            io.writeString(arg);
        io.writeInt(payload == null ? 0 : 1);
        if (payload != null)
            payload.write();
        io.outputStream.flush();
        return readResponse(verb);
    }
}
