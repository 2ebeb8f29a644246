package eu.prideno.rc.commons;

import eu.prideno.common.files.StringList;
import eu.prideno.common.files.StringListFile;
import eu.prideno.common.logging.Log;
import eu.prideno.common.net.HardwareAddress;
import eu.prideno.common.net.SocketIO;
import eu.prideno.common.utils.ThreadUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.net.ssl.SSLSocket;

/**
 * Client kết nối đệm của DGRC
 */
public class DgrcBufferedConnectionClient {

    /**
     * The list holds only sockets that are connected and not yet handed to the runner; getCount()
     * compares its size with desiredCount.
     */
    private final ArrayList<SocketIO> connections = new ArrayList<>();
    private final String host;
    private final int port;
    private final int desiredCount;
    private final StringListFile statusFile;
    private final DgrcConnectionClientRunner runner;
    private final String key;
    private final String caps;
    private ConnectorThread connectorThread = null;
    boolean stopping;
    /**
     * These defaults are kept when the identity config file cannot be loaded.
     */
    static String identityString = "00000000-0000-0000-0000-000000000000";
    static String globalCaps = "*";

    static {
        // This runs once when the class loads; an I/O failure is only printed, so the class still
        // loads with the defaults.
        try {
            StringList rcCfg = new StringList();
            rcCfg.loadFromFile(new File("config/dgrc.ident.config"));
            identityString = rcCfg.getValue("guid");
            globalCaps = rcCfg.getValue("caps");
        } catch (IOException ex) {
            System.err.println("Error loading configuration: " + ex.getMessage());
        }
    }

    /**
     * Constructor
     * 
     * @param host Tên máy chủ
     * @param port Số hiệu cổng
     * @param key
     * @param caps
     * @param count
     * @param statusFile
     * @param runner 
     */
    public DgrcBufferedConnectionClient(String host, int port, String key, String caps, int count, StringListFile statusFile, DgrcConnectionClientRunner runner) {
        this.host = host;
        this.port = port;
        this.desiredCount = count;
        this.runner = runner;
        this.key = key;
        this.caps = caps;
        this.statusFile = statusFile;
    }

    /**
     * Lấy tên máy chủ
     * @return Tên máy chủ
     */
    public String getHost() {
        return host;
    }

    /**
     * Lấy số hiệu cổng
     * @return Số hiệu cổng
     */
    public int getPort() {
        return port;
    }

    /**
     * Lấy mong muốn số lượng luồng
     * @return Mong muốn số lượng luồng
     */
    public int getDesiredCount() {
        return desiredCount;
    }

    /**
     * Lấy số lượng (có thể không chính xác)
     *
     * @return Số lượng
     */
    public synchronized int getCount() {
        // The value may be stale as soon as it is returned, because connection threads add and
        // remove sockets on their own.
        return connections.size();
    }

    /**
     * Thêm socket vào hàng lưu trữ
     * @param io Socket cần lưu trữ
     */
    private synchronized void add(SocketIO io) {
        connections.add(io);
    }

    /**
     * Gỡ socket ra khỏi hàng lưu trữ
     * @param io Socket cần gỡ
     */
    private synchronized void remove(SocketIO io) {
        connections.remove(io);
    }

    /**
     * Kiểm tra có stop hay không
     * @return true nếu có stop, false nếu ngược lại
     */
    public synchronized boolean isStopping() {
        return stopping;
    }

    /**
     * Bắt đầu
     */
    public synchronized void start() {
        // A running connector is stopped first, so at most one connector thread is owned at a
        // time.
        stop();
        connectorThread = new ConnectorThread();
        connectorThread.start();
    }

    /**
     * Dừng
     */
    public synchronized void stop() {
        if (connectorThread != null) {
            try {
                // The flag is set before joining so the pool loop sees it and exits. The join
                // waits at most 2 s; after that the reference is dropped even if the thread is
                // still running.
                stopping = true;
                connectorThread.join(2000);
            } catch (InterruptedException e) {
                // When interrupted, the finally block still clears connectorThread before
                // returning.
                return;
            } finally {
                connectorThread = null;
            }
        }
    }

    /**
     * Thread kết nối
     */
    private class ConnectorThread extends Thread {

        /**
         * Xử lý
         */
        @Override
        public void run() {
            processConnectionPool();
        }
    }

    /**
     * Chạy đồng bộ
     */
    public void runSynchronously() {
        // Runs the same pool loop on the calling thread and returns only after stop() sets the
        // stopping flag.
        processConnectionPool();
    }

    /**
     * Xử lý kết nối
     */
    private void processConnectionPool() {
        // Connection numbers only grow, so each status-file entry and thread name is unique for
        // the life of the loop.
        int id = 0;
        while (!isStopping()) {
            javax.net.ssl.SSLSocketFactory factory = (javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault();
            // At most one new connection is opened per pass, and passes are about 1.1 s apart, so
            // the pool refills gradually.
            if (getCount() < desiredCount) {
                try {
                    id++;
                    final String name = "Connection-" + id;
                    try {
                        // The status file is shared with the connection threads, so every change
                        // and save happens under its lock.
                        synchronized (statusFile) {
                            statusFile.setValue(name, "Connecting");
                            statusFile.save();
                        }
                        SSLSocket socket = (SSLSocket) factory.createSocket(host, port);
                        // The handshake is forced here, so TLS failures show up as an IOException
                        // in this loop and not later in the worker thread.
                        socket.startHandshake();
                        final SocketIO io = new SocketIO(socket);
                        // The socket is counted before its thread starts, so the next pass does
                        // not open an extra connection for the same slot.
                        add(io);
                        Thread thread = new Thread(() -> {
                            try {
                                processConnection(io, name);
                            } catch (IOException ex) {
                                Log.warning("DGRC Connection error " + host + ":" + port + " " + ex.getMessage());
                                // A server rejection makes this thread wait 30 s before it ends
                                // and frees its slot.
                                if (ex.getMessage().contains("attempt rejected")) {
                                    ThreadUtils.sleep(30000);
                                }
                            }
                        }, "DGRC-client Connection #" + id + " to " + host + ":" + port);
                        thread.start();
                    } finally {
                        synchronized (statusFile) {
                            statusFile.removeByName(name);
                            statusFile.save();
                        }
                    }
                } catch (IOException ex) {
                    Log.error("DGRC-client Failed trying to add new bufered connection to " + host + ":" + port + " " + ex.getMessage());
                    // After a failed attempt, the loop waits about 3.3 s in total before trying
                    // again.
                    ThreadUtils.sleep(2222);
                }
            }
            ThreadUtils.sleep(1111);
        }
    }

    /**
     * Xử lý kết nối
     * @param io Lớp trừu tượng lớp socket
     * @param name Tên kết nối
     * @throws IOException Nếu kết nối bị xảy ra lỗi
     */
    private void processConnection(SocketIO io, String name) throws IOException {
        // The outer finally closes the socket on every path, including after the runner returns.
        try {
            try {
                // The server has 30 s to send its greeting and answer the identification.
                io.getSocket().setSoTimeout(30000);
                String helo = io.readString();
                // Handshake order: the server sends its hello, and the client replies with its
                // hello, identity, key and hardware-based GUID.
                if (!helo.equals("HELLO IDENT BUFFER")) {
                    throw new IOException("DGRC-client Wrong hello message: " + helo);
                }
                io.writeString("HELLO BUFFER IDENT");
                io.writeString(identityString);
                io.writeString(key);
                io.writeString(HardwareAddress.getHardwareAddressBasedGuid());
                String response = io.readString();
                if (!response.startsWith("+OK")) {
                    // A rejection is followed by a second string carrying the reason; it is read
                    // before throwing so the reason can be logged.
                    String errMsg = io.readString();
                    throw new IOException("DGRC-client Connection attempt rejected: " + errMsg);
                } else {
                    synchronized (statusFile) {
                        statusFile.setValue(name, "Ready");
                        statusFile.save();
                    }
                }
                // While idle in the pool, the server sends REFRESH pings about every 30 s, so a
                // 300 s silence means the link is dead.
                io.getSocket().setSoTimeout(300000);
                for (;;) {
                    String cmd = io.readString();
                    if (cmd.equals("ACQUIRED")) {
                        // Once acquired, the socket no longer counts toward the pool, so the
                        // connector can open a replacement right away.
                        remove(io);
                        io.writeString("+OK");
                        io.getSocket().setSoTimeout(350000);
                        // The runner owns the session from here, with a read timeout of 350 s. The
                        // socket is closed when the runner returns.
                        runner.run(io, name);
                        return;
                    }
                    // Commands other than ACQUIRED and REFRESH are ignored, and reading continues.
                    if (cmd.equals("REFRESH")) {
                        io.writeString("+REFRESHED");
                    }
                }
            } catch (Exception ex) {
                Log.info(ex.getMessage());
            } finally {
                DgrcBufferedConnectionClient.this.remove(io);
            }
        } finally {
            synchronized (statusFile) {
                statusFile.removeByName(name);
                statusFile.save();
            }
            io.close();
        }
    }
}
