package eu.prideno.wwwsrv;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;

/**
 * Unencrypted listener.
 */
class HttpServer extends Server {

    HttpServer(BaseWebServer webServer, InetSocketAddress address, RequestFilter requestFilter, ExecutorService executor) {
        super(webServer, address, requestFilter, executor);
    }

    @Override
    protected ServerSocket createServerSocket() throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.bind(address);
        return ss;
    }
}
