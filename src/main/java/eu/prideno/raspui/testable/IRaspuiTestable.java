package eu.prideno.raspui.testable;

/**
 * Có thể test được.
 */
public interface IRaspuiTestable {
    /**
     * Tạo snapshot (chụp ảnh nhanh).
     * @return Chụp ảnh nhanh.
     */
    PageElementSnapshot getSnapshot();

    /**
     * Kích hoạt giả lập sự kiện nhấn chuột.
     * @param x Vị trí X.
     * @param y Vị trí Y.
     */
    void debugClick(int x, int y);
}
