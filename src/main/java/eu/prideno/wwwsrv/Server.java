package eu.prideno.wwwsrv;

import eu.prideno.common.logging.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

/**
 * One listener of a {@link BaseWebServer}: accepts connections and hands each to a worker, which
 * processes one request on it.
 */
abstract class Server {

    protected final BaseWebServer webServer;
    protected final InetSocketAddress address;
    protected final RequestFilter requestFilter;
    protected final ExecutorService executor;
    protected final PathMap pathMap = new PathMap();

    Server(BaseWebServer webServer, InetSocketAddress address, RequestFilter requestFilter, ExecutorService executor) {
        this.webServer = webServer;
        this.address = address;
        this.requestFilter = requestFilter;
        this.executor = executor;
    }

    /**
     * Registers the handler; a context starting with "~/" is taken under the address base.
     */
    void createContext(String context, GenericHandler handler) {
        if (context.startsWith("~/"))
            context = webServer.getAddrBase() + context.substring(2);
        pathMap.put(context, handler);
        handler.setCompatibleContexts(pathMap);
    }

    protected abstract ServerSocket createServerSocket() throws IOException;

    /**
     * Prepares an accepted socket before its request is read (a TLS handshake)
     */
    protected void prepareSocket(Socket socket) throws IOException {
    }

    void start() throws IOException {
        ServerSocket serverSocket = createServerSocket();
        Thread acceptThread = new Thread(() -> {
            while (true) {
                Socket socket;
                try {
                    socket = serverSocket.accept();
                } catch (IOException ex) {
                    return;
                }
                executor.execute(() -> serve(socket));
            }
        }, getClass().getSimpleName() + " " + address);
        acceptThread.start();
    }

    private void serve(Socket socket) {
        try {
            prepareSocket(socket);
        } catch (IOException ex) {
            Log.warning("Connection rejected due to SSL error. Socket info: " + socket);
            try {
                socket.close();
            } catch (IOException e) {
            }
            return;
        }
        try {
            webServer.createHttpExchange(socket).processRequest(pathMap, requestFilter);
        } catch (Exception ex) {
            Log.debug("Request processing ended with " + ex);
        }
    }
}
