package eu.prideno.rc.commons;

import eu.prideno.common.data.DateTime;
import eu.prideno.common.logging.Log;
import eu.prideno.common.net.SSLContext;
import eu.prideno.common.net.SocketIO;
import eu.prideno.common.net.SslTcpServer;
import eu.prideno.common.sdb.DynamicRecordset;
import eu.prideno.common.utils.ThreadUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TreeMap;

/**
 * Máy chủ kết nối đệm của DGRC
 */
public class DgrcBufferedConnectionServer extends SslTcpServer {

    /**
     * This lock guards bufferedConnections, bufferedConnectionSet, acquiredConnections and
     * connectionBeingRefreshed together.
     */
    private final Object csConnections = new Object();
    /**
     * Set while the refresher pings this connection; acquirers wait until it is cleared before
     * using the socket.
     */
    private DgrcBufferedConnection connectionBeingRefreshed = null;
    /**
     * Idle connections per identity, oldest first; acquisition takes from the front.
     */
    private final HashMap<String, ArrayList<DgrcBufferedConnection>> bufferedConnections = new HashMap<>();
    /**
     * Holds the same idle connections as the map above, so membership can be checked in constant
     * time.
     */
    private final HashSet<DgrcBufferedConnection> bufferedConnectionSet = new HashSet<>();
    /**
     * Connections handed out, grouped by identity and keyed by connection.
     */
    private final HashMap<String, HashMap<DgrcBufferedConnection, AcquiredConnection>> acquiredConnections = new HashMap<>();
    private final DgrcConnectionValidator validator;
    private final int maxConnectionsPerHost;

    /**
     * Lớp kết nối thu nhận
     */
    class AcquiredConnection {

        /**
         * Kết nối đệm
         */
        DgrcBufferedConnection connection;
        DgrcClientMode mode;
        String clientName;
        String clientHostInfo;
        DateTime acquired = DateTime.now();

        /**
         * Constructor AcquiredConnection
         *
         * @param connection Kết nối đệm
         * @param mode Chế độ client
         * @param clientName Tên client
         * @param clientHostInfo Thông tin tên máy client
         */
        public AcquiredConnection(DgrcBufferedConnection connection, DgrcClientMode mode, String clientName, String clientHostInfo) {
            this.connection = connection;
            this.mode = mode;
            this.clientName = clientName;
            this.clientHostInfo = clientHostInfo;
        }
    }

    /**
     * Constructor DgrcBufferedConnectionServer
     *
     * @param sslContext The SSL context to use.
     * @param inetAddress Cổng và địa chỉ IP để lắng nghe các kết nối.
     * @param validator Trình xác nhận các kết nối
     * @param maxConnectionsPerHost Giới hạn số kết nối đệm từ cùng một máy.
     */
    public DgrcBufferedConnectionServer(SSLContext sslContext, InetSocketAddress inetAddress, DgrcConnectionValidator validator, int maxConnectionsPerHost) {
        super(sslContext, inetAddress);
        this.validator = validator;
        this.maxConnectionsPerHost = maxConnectionsPerHost;
        loadMap();
    }
    /**
     * Replaced with a new thread on each start(), because a Java thread can run only once.
     */
    private RefresherThread refresherThread = new RefresherThread();
    private boolean stopRefreshing = false;
    private final Object csRefreshing = new Object();

    /**
     * Khởi chạy server
     *
     * @throws IOException
     */
    @Override
    public synchronized void start() throws IOException {
        super.start();
        stopRefreshing = false;
        refresherThread = new RefresherThread();
        refresherThread.start();
        Log.info("Secure DGRC buffered connection server listening on " + getInetAddress());
    }

    /**
     * Dừng server
     *
     * @throws IOException
     */
    @Override
    public synchronized void stop() throws IOException {
        // Refreshing is stopped even if stopping the listener throws.
        try {
            super.stop();
        } finally {
            synchronized (csRefreshing) {
                stopRefreshing = true;
            }
            try {
                // The interrupt is meant to cut the 30 s sleep short so the join does not wait for
                // a full cycle.
                refresherThread.interrupt();
                refresherThread.join();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Quá trình tái tạo
     */
    class RefresherThread extends Thread {

        /**
         * Constructor RefresherThread
         */
        public RefresherThread() {
            super("dgrc-refresher");
        }

        /**
         * Khởi chạy
         */
        @Override
        public void run() {
            Log.info("Dgrc refresher thread is active");
            for (;;) {
                // Pinging is done on a snapshot so that no lock is held during network I/O.
                ArrayList<DgrcBufferedConnection> connectionsToCheck = new ArrayList<>();
                synchronized (csConnections) {
                    connectionsToCheck.addAll(bufferedConnectionSet);
                }
                for (DgrcBufferedConnection connection : connectionsToCheck) {
                    String removeReason;
                    synchronized (csConnections) {
                        // This skips connections that were acquired or closed after the snapshot
                        // was taken.
                        if (!bufferedConnectionSet.contains(connection)) {
                            continue;
                        }
                        // Marking the connection under the lock tells internalAcquireConnection to
                        // wait until this ping ends.
                        connectionBeingRefreshed = connection;
                        removeReason = null;
                    }
                    try {
                        removeReason = pingConnection(connection);
                    } finally {
                        // The marker is cleared in finally, so an acquirer waiting on this
                        // connection is never left spinning.
                        synchronized (csConnections) {
                            connectionBeingRefreshed = null;
                            if (removeReason != null) {
                                bufferedConnectionSet.remove(connection);
                                bufferedConnections.get(connection.getGuid()).remove(connection);
                            } else {
                                connection.refreshed();
                            }
                        }
                        if (removeReason != null) {
                            Log.info("DGRC-server connection removed from pool: " + removeReason);
                        }
                    }
                    // The stop flag is checked after every connection, so stopping does not wait
                    // for the whole pass.
                    synchronized (csRefreshing) {
                        if (stopRefreshing) {
                            return;
                        }
                    }
                }
                ThreadUtils.sleep(30000);
                synchronized (csRefreshing) {
                    if (stopRefreshing) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Ping kết nối và ghi nhận nhịp tim
     * @param connection Kết nối
     * @return pingResult Lý do loại bỏ kết nối, hoặc null nếu ping thành công
     */
    private String pingConnection(DgrcBufferedConnection connection) {
        // A ping of -1 marks a failed ping in the heartbeat map.
        long ping = -1;
        String pingResult = null;
        String hostInfo = "";
        try {
            SocketIO io = connection.getIo();
            hostInfo = io.getHostInfo();
            io.writeString("REFRESH");
            long start = System.currentTimeMillis();
            // The 2 s reply window applies only to the ping; the previous read timeout is restored
            // afterwards.
            int originalTimeout = io.getSocket().getSoTimeout();
            io.getSocket().setSoTimeout(2000);
            String response = io.readString();
            if (response.equals("+REFRESHED")) {
                // The round trip is measured from after the write to the reply, in milliseconds.
                ping = System.currentTimeMillis() - start;
            } else {
                pingResult = "Wrong REFRESH query response: \"" + response + "\" from " + hostInfo;
            }
            io.getSocket().setSoTimeout(originalTimeout);
        } catch (Exception ex) {
            pingResult = "exception: " + ex.getClass().getSimpleName() + " from " + hostInfo;
        }
        // The heartbeat is recorded whether the ping succeeded or failed.
        updateMap(connection.getGuid(), ping);
        return pingResult;
    }

    /**
     * Lấy kết nối
     * @param guid
     * @param mode Kiểu nhận
     * @param clientName Tên client
     * @param clientHostInfo Thông tin lưu trữ của client
     * @return Kết nối DGRC
     */
    public DgrcBufferedConnection acquireConnection(String guid, DgrcClientMode mode, String clientName, String clientHostInfo) {
        // A connection that fails the ACQUIRED exchange is closed and the next idle one is tried.
        // The method returns null once the pool for this identity is empty.
        for (;;) {
            DgrcBufferedConnection connection = internalAcquireConnection(guid, mode, clientName, clientHostInfo);
            if (connection != null) {
                try {
                    // The client must answer "+OK" before the connection is handed to the caller.
                    connection.getIo().writeString("ACQUIRED");
                    String result = connection.getIo().readString();
                    if (result.equals("+OK")) {
                        Log.info("DGRC-server connection acquired from pool: " + connection.getIo().getHostInfo());
                        return connection;
                    } else {
                        throw new IOException("Unexpected response while trying to acquire the connection: \"" + result + "\"");
                    }
                } catch (Exception ex) {
                    Log.error("DGRC-server failed to acquire from pool: " + connection.getIo().getHostInfo() + ", " + ex.getMessage());
                    try {
                        // Closing also removes the connection from the server's maps through
                        // connectionClosed.
                        connection.close();
                    } catch (Exception e) {
                    }
                }
            }
            if (connection == null) {
                return null;
            }
        }
    }

    /**
     * Lấy kết nối
     *
     * @param guid Chuỗi định danh
     * @param mode Kiểu nhận
     * @param clientName Tên client
     * @param clientHostInfo Thông tin lưu trữ của Client
     * @return Kết nối DGRC
     */
    public DgrcBufferedConnection internalAcquireConnection(String guid, DgrcClientMode mode, String clientName, String clientHostInfo) {
        DgrcBufferedConnection connection;
        synchronized (csConnections) {
            ArrayList<DgrcBufferedConnection> connectionsToCheck = bufferedConnections.get(guid);
            if (connectionsToCheck == null) {
                return null;
            }
            if (connectionsToCheck.isEmpty()) {
                return null;
            }
            // Takes the oldest idle connection and moves it from the idle pool to the acquired map
            // in one locked step.
            connection = connectionsToCheck.remove(0);
            bufferedConnectionSet.remove(connection);
            AcquiredConnection acquiredConnection = new AcquiredConnection(connection, mode, clientName, clientHostInfo);
            HashMap<DgrcBufferedConnection, AcquiredConnection> list = acquiredConnections.get(guid);
            if (list == null) {
                list = new HashMap<>();
                acquiredConnections.put(guid, list);
            }
            list.put(connection, acquiredConnection);
            // When the refresher is still using this socket, the method polls every 50 ms until
            // that ping finishes, so the two never talk on it at once.
            if (connectionBeingRefreshed != connection) {
                return connection;
            }
        }
        for (;;) {
            ThreadUtils.sleep(50);
            synchronized (csConnections) {
                if (connectionBeingRefreshed != connection) {
                    return connection;
                }
            }
        }
    }

    /**
     * Lấy bộ ghi động của các kết nối đệm trữ.
     *
     * @return bộ ghi động của các kết nối đệm trữ.
     */
    public DynamicRecordset list() {
        DynamicRecordset list = new DynamicRecordset();
        list.addField("IdentityString").addField("Info").addField("IpAddress").addField("Created").addField("Refreshed");
        synchronized (csConnections) {
            bufferedConnections.values().forEach(arr -> {
                arr.forEach(c -> {
                    list.addRow().
                            addCell(c.getGuid()).
                            addCell(c.getInfo()).
                            addCell(c.getIo().getHostInfo()).
                            addCell(c.getCreated()).
                            addCell(c.getRefreshed());
                });
            });
        }
        return list;
    }

    /**
     * Lấy bộ ghi động các kết nối đệm bị chiếm riêng.
     *
     * @return bộ ghi động các kết nối đệm bị chiếm riêng.
     */
    public DynamicRecordset listAcquired() {
        DynamicRecordset list = new DynamicRecordset();
        list.addField("IdentityString").addField("IpAddress").addField("Created").addField("Acquired").addField("Mode").addField("ClientName").addField("ClientHostInfo");
        synchronized (csConnections) {
            acquiredConnections.values().forEach(arr -> {
                arr.values().forEach(ac -> {
                    DgrcBufferedConnection connection = ac.connection;
                    list.addRow().
                            addCell(connection.getGuid()).
                            addCell(connection.getIo().getHostInfo()).
                            addCell(connection.getCreated()).
                            addCell(ac.acquired).
                            addCell(ac.mode.name()).
                            addCell(ac.clientName).
                            addCell(ac.clientHostInfo);
                });
            });
        }
        return list;
    }

    /**
     * Lấy thời điểm làm mới gần nhất của từng định danh.
     * @param refreshes Bản đồ nhận kết quả
     */
    public void getRefreshDates(TreeMap<String, DateTime> refreshes) {
        synchronized (csConnections) {
            bufferedConnections.forEach((guid, arr) -> {
                // DateTime.PAST is a sentinel; identities with no connection refreshed later than
                // it are left out of the result.
                DateTime lastOne = DateTime.PAST;
                for (DgrcBufferedConnection connection : arr) {
                    if (connection.getRefreshed().after(lastOne)) {
                        lastOne = connection.getRefreshed();
                    }
                }
                if (lastOne.after(DateTime.PAST)) {
                    refreshes.put(guid, lastOne);
                }
            });

        }
    }

    /**
     * Thả tất cả.
     */
    public void dropAll() {
        DynamicRecordset list = new DynamicRecordset();
        list.addField("IdentityString").addField("Info").addField("IpAddress").addField("Created").addField("Refreshed");
        // Only the sockets are closed here; the sets are cleared right after, under the same lock.
        synchronized (csConnections) {
            bufferedConnections.values().forEach(arr -> {
                arr.forEach(c -> {
                    try {
                        c.getIo().close();
                    } catch (IOException ex) {
                    }
                });
            });

            bufferedConnectionSet.clear();
            bufferedConnections.clear();
        }
    }
    private final File deviceHeartbeatDir = new File("Heartbeats");

    /**
     * Lần ping cuối.
     */
    class LastPing {
        int id;
        int data;
    }
    /**
     * Identity keys are compared without regard to case.
     */
    private final Map<String, LastPing> heartbeat = new TreeMap<>(String::compareToIgnoreCase);
    static final int MINUTES_PER_DAY = 24 * 60;
    static final int MS_PER_MINUTE = 60 * 1000;
    /**
     * 60,000 ms per minute times 1,440 minutes gives 86,400,000 ms per day, which fits in an int.
     */
    static final int MS_PER_DAY = MS_PER_MINUTE * MINUTES_PER_DAY;
    static final int HEARTBEAT_HISTORY_DAYS = 100;
    /**
     * 1,440 × 100 = 144,000 one-minute slots per history file.
     */
    static final int HEARTBEAT_HISTORY_LENGTH = MINUTES_PER_DAY * HEARTBEAT_HISTORY_DAYS;

    /**
     * Cập nhật bản đồ nhịp tim.
     * @param guid
     * @param ping Thời gian ping (ms), -1 nếu thất bại
     */
    private void updateMap(String guid, long ping) {
        long now = System.currentTimeMillis();
        // The epoch minute fits in an int for millennia.
        int nowMinutes = (int) (now / MS_PER_MINUTE);
        // id counts the 100-day periods, wrapped to the range 1..100, so a slot whose stored id
        // differs from the current one is known to be from an earlier period.
        int id = (nowMinutes / HEARTBEAT_HISTORY_LENGTH) % HEARTBEAT_HISTORY_DAYS + 1;
        // Each minute takes two bytes, so the address ranges from 0 to 287,998 and fits in the
        // 288,000 bytes written on first fill.
        int address = (nowMinutes % HEARTBEAT_HISTORY_LENGTH) * 2;
        File file = new File(deviceHeartbeatDir, guid + ".bin");
        // The identity comes from the client, so the file path must resolve inside the heartbeat
        // directory before anything is written.
        if (!isInHeartbeatDir(file)) {
            Log.error("Invalid heartbeat file name for device \"" + guid + "\"");
            return;
        }
        // The stored value is the square root of the ping. For example, 400 ms gives 20 and 100 ms
        // gives 10, while -1 gives NaN, which casts to 0.
        int value = (byte) Math.sqrt(ping);
        synchronized (heartbeat) {
            LastPing lastPing = heartbeat.get(guid);
            if (lastPing == null) {
                lastPing = new LastPing();
            }
            heartbeat.put(guid, lastPing);
            // The file is written only when the period or value changes from the last write for
            // this identity.
            if (lastPing.data != value || lastPing.id != id) {
                lastPing.data = value;
                lastPing.id = id;
                boolean fill = !file.exists();
                try (RandomAccessFile raf = new RandomAccessFile(file, "rwd")) {
                    // A new file is pre-filled with 1,440 × 200 = 288,000 zero bytes, so it is
                    // never sparse and an empty slot reads as id 0.
                    if (fill) {
                        byte[] dummy = new byte[MINUTES_PER_DAY];
                        for (int i = 0; i < HEARTBEAT_HISTORY_DAYS * 2; i++) {
                            raf.write(dummy);
                        }
                    }
                    raf.getChannel().position(address);
                    raf.writeByte(id);
                    raf.writeByte(value);
                    raf.close();
                } catch (IOException ex) {
                    Log.error("Error while trying to save heartbeat data for device \"" + guid + "\"", ex);
                }
            }
        }
    }

    /**
     * Kiểm tra tệp nằm trong thư mục lưu nhịp tim.
     * @param file Tệp cần kiểm tra
     * @return true nếu tệp nằm trong thư mục lưu nhịp tim
     */
    private boolean isInHeartbeatDir(File file) {
        try {
            java.nio.file.Path base = deviceHeartbeatDir.getCanonicalFile().toPath();
            java.nio.file.Path target = file.getCanonicalFile().toPath();
            // The directory itself does not count as inside it, so a path that resolves to it is
            // refused.
            return target.startsWith(base) && !target.equals(base);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Tạo thư mục lưu nhịp tim nếu chưa có.
     */
    private void loadMap() {
        if (!deviceHeartbeatDir.exists()) {
            deviceHeartbeatDir.mkdirs();
        }
    }

    /**
     * Xác thực kết nối
     */
    private class ValidatorCtrl {

        /**
         * Set by either callback so that processConnection can tell whether the validator gave a
         * verdict during the call.
         */
        boolean done = false;
    }

    /**
     * Xử lý kết nối
     *
     * @param socket Ổ cắm được kết nối
     * @throws IOException Nếu kết nối đang có lỗi
     */
    @Override
    protected void processConnection(Socket socket) throws IOException {
        try {
            final SocketIO io = new SocketIO(socket);
            try {
                // A 35 s timeout bounds how long an unauthenticated peer can hold the thread
                // during the handshake.
                io.getSocket().setSoTimeout(35000);
                io.writeString("HELLO IDENT BUFFER");
                // Each read has a length cap (32, 64 or 4096), so a peer cannot force a large
                // allocation before validation.
                String helo = io.readString(32);
                if (!helo.equals("HELLO BUFFER IDENT")) {
                    return;
                }
                // The identity is lower-cased and trimmed, so pool keys match no matter how the
                // client wrote it.
                final String identityString = io.readString(64).toLowerCase().trim();
                final String key = io.readString(4096);
                final String info = io.readString(4096);
                final ValidatorCtrl validatorCtrl = new ValidatorCtrl();
                validator.validateConnection(identityString, key, info, new DgrcValidatorAction() {
                    @Override
                    public void reject(String errorMessage) {
                        // Marked done before any I/O, so a failing write still counts as a
                        // verdict.
                        validatorCtrl.done = true;
                        try {
                            try {
                                Log.warning("Connection " + info + " rejected: " + errorMessage);
                                io.writeString("-REJECTED");
                                io.writeString(errorMessage);
                            } finally {
                                io.close();
                            }
                        } catch (Exception ex) {
                            Log.warning(ex);
                        }
                    }

                    @Override
                    public void accept() {
                        validatorCtrl.done = true;
                        try {
                            Log.info("DGRC-server Buffering connection " + identityString + "/" + info);
                            DgrcBufferedConnection connection = new DgrcBufferedConnection(identityString, info, io, DgrcBufferedConnectionServer.this);
                            // The per-host limit is checked and the connection added under one
                            // lock, so concurrent accepts cannot skip the check.
                            synchronized (csConnections) {
                                ArrayList<DgrcBufferedConnection> list = bufferedConnections.get(identityString);
                                if (list == null) {
                                    list = new ArrayList<>();
                                    bufferedConnections.put(identityString, list);
                                }
                                if (list.size() >= maxConnectionsPerHost) {
                                    io.writeString("-REJECTED");
                                    io.writeString("Too many connections from this host");
                                    throw new IOException("Too many connections from this host");
                                }
                                list.add(connection);
                                bufferedConnectionSet.add(connection);
                            }
                            io.writeString("+OK");
                            // An immediate ping confirms the client entered its command loop. If
                            // the ping fails, the refresher will not ping the connection again.
                            String pingResult = pingConnection(connection);
                            if (pingResult != null) {
                                io.close();
                                return;
                            }
                            Log.info("DGRC-server connection added to pool: " + io.getHostInfo());
                        } catch (Exception ex) {
                            try {
                                io.close();
                            } catch (IOException ex1) {
                                Log.warning(ex1);
                            }
                            Log.warning(ex);
                        }
                    }
                });
                // The callback must run synchronously, within validateConnection; a verdict given
                // later is treated as none.
                if (!validatorCtrl.done) {
                    throw new RuntimeException("Validator did not invoke an action!");
                }
            } catch (Exception ex) {
                io.close();
                throw ex;
            }
        } catch (Exception ex) {
            socket.close();
            throw ex;
        }
    }

    /**
     * Đóng kết nối
     *
     * @param connection Kết nối
     */
    void connectionClosed(DgrcBufferedConnection connection) {
        synchronized (csConnections) {
            String identityString = connection.getGuid();
            ArrayList<DgrcBufferedConnection> bcs = bufferedConnections.get(identityString);
            if (bcs != null) {
                // The set entry is removed only if the connection was still in the idle list, so
                // both idle collections stay in step.
                if (bcs.remove(connection)) {
                    bufferedConnectionSet.remove(connection);
                }
            }
            HashMap<DgrcBufferedConnection, AcquiredConnection> acs = acquiredConnections.get(identityString);
            acs.remove(connection);
        }
    }

    /**
     *
     * @param args
     * @throws FileNotFoundException
     * @throws IOException
     */
    public static void main(String[] args) throws FileNotFoundException, IOException {
        File f = new File("test.bin");
        RandomAccessFile raf = new RandomAccessFile(f, "rwd");
        raf.getChannel().position(12);
        raf.writeInt(49);
        raf.close();
        System.out.println(f.getAbsoluteFile());
    }
}
