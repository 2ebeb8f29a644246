/*
 * Abstract TLS server: start binds an SSL server socket and runs an accept loop on its own thread,
 * and each accepted socket is passed to execute, which by default runs it on a new thread that
 * completes the TLS handshake and then calls the subclass's processConnection. start and stop are
 * synchronized and share serverThread, sslServerSocket and the volatile closing flag. stop closes
 * the listening socket to break the blocking accept and then waits for the loop thread to end.
 * start stops any running loop first, so it can be called again.
 */
package eu.prideno.common.net;

import eu.prideno.common.logging.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;

public abstract class SslTcpServer implements AutoCloseable {
    private final SSLContext sslContext;
    private final InetSocketAddress inetAddress;
    private final SSLServerSocketFactory factory;
    public SslTcpServer(InetSocketAddress inetAddress) {
        this(null, inetAddress);
    }

    public SslTcpServer(SSLContext sslContext, InetSocketAddress inetAddress) {
        this.sslContext = sslContext==null?SSLContext.getDefault():sslContext;
        // The server socket comes from the platform default factory; the context chosen above is
        // applied to it afterwards through SSLContext.configure.
        factory = (SSLServerSocketFactory) SSLServerSocketFactory.getDefault();
        this.inetAddress = inetAddress;
    }

    public InetSocketAddress getInetAddress() {
        return inetAddress;
    }

    /**
     * Overridable; by default each connection gets its own named thread.
     */
    protected void execute(Runnable connectionRun) {
        new Thread(connectionRun, getClass().getSimpleName() + " connection").start();
    }

    protected abstract void processConnection(Socket socket) throws IOException;

    ServerThread serverThread = null;
    SSLServerSocket sslServerSocket = null;

    // read by the server thread while stop() holds the lock and joins it
    volatile boolean closing = false;

    private boolean isClosing() {
        return closing;
    }

    synchronized public void start() throws IOException {
        // Stopping first means a second start replaces the running loop instead of adding another.
        stop();
        if (serverThread == null) {
            closing = false;
            serverThread = new ServerThread();
            // A backlog of 0 lets the platform choose its default queue length.
            sslServerSocket = (SSLServerSocket) factory.createServerSocket(inetAddress.getPort(), 0, inetAddress.getAddress());
            SSLContext.configure(sslServerSocket, sslContext);
        }
        serverThread.start();
    }
    synchronized public void stop() throws IOException {
        if (serverThread != null) {
            try {
                closing = true;
                // Closing the socket makes the blocking accept throw, which is what ends the loop
                // thread before join.
                sslServerSocket.close();
                serverThread.join();
            } catch (InterruptedException e) {
                //exit
            } finally {
                // Cleared even if join was interrupted, so the next start builds a fresh thread
                // and socket.
                serverThread = null;
            }
        }
    }

    @Override
    public void close() throws Exception {
        stop();
    }

    class ServerThread extends Thread {
        @Override
        public void run() {

            while (true) {

                try {
                    SSLSocket socket = (SSLSocket) sslServerSocket.accept();
                    execute(()-> {
                        try {
                            // The handshake runs on the connection thread, so a slow client does
                            // not hold up the accept loop; on failure the connection is dropped
                            // without calling processConnection.
                            socket.startHandshake();
                        } catch (IOException ex) {
                            Log.warning("Connection rejected due to SSL error. Socket info: " + socket.toString());
                            return;
                        }
                        try {
                            processConnection(socket);
                        } catch (IOException ex) {
                            Log.error(ex);
                        }
                    });
                } catch (IOException ex) {
                    // Any accept failure ends the loop; it is logged only when stop did not cause
                    // it.
                    if (!isClosing()) {
                        Log.error(ex);
                    }
                    return;
                }
            }
        }
    }
}
