package eu.prideno.rc.commons;

import eu.prideno.common.net.SocketIO;

/**
 * Phía thiết bị của một phiên trên kết nối đã được thu nhận. Khi run trả về, client đóng socket.
 */
@FunctionalInterface
public interface DgrcConnectionClientRunner {

    /**
     * Chạy phiên
     *
     * @param io Lớp trừu tượng lớp socket
     * @param name Tên kết nối (Connection-n)
     * @throws Exception Nếu phiên gặp lỗi
     */
    void run(SocketIO io, String name) throws Exception;
}
