package eu.prideno.wwwsrv;

import eu.prideno.common.net.SSLContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;

/**
 * TLS listener; the keys come from the javax.net.ssl system properties.
 */
class HttpsServer extends Server {

    private final SSLContext sslc;

    HttpsServer(SSLContext sslc, BaseWebServer webServer, InetSocketAddress address, RequestFilter requestFilter,
            ExecutorService executor) {
        super(webServer, address, requestFilter, executor);
        this.sslc = sslc;
    }

    @Override
    protected ServerSocket createServerSocket() throws IOException {
        SSLServerSocketFactory factory = (SSLServerSocketFactory) SSLServerSocketFactory.getDefault();
        SSLServerSocket ss = (SSLServerSocket) factory.createServerSocket(address.getPort(), 0, address.getAddress());
        SSLContext.configure(ss, sslc != null ? sslc : SSLContext.getDefault());
        return ss;
    }

    @Override
    protected void prepareSocket(Socket socket) throws IOException {
        ((SSLSocket) socket).startHandshake();
    }
}
