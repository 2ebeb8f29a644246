package eu.prideno.rc.commons;

/**
 * Chế độ sử dụng kết nối đã thu nhận; chỉ là thông tin ghi nhận trên máy chủ, không gửi tới thiết bị.
 */
public enum DgrcClientMode {
    /**
     * Phiên điều khiển
     */
    Control,
    /**
     * Truyền tệp qua socket đã thu nhận
     */
    FileTransfer
}
