package eu.prideno.raspui.testable;

import eu.prideno.raspui.components.RaspuiPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Đệm hành động nhấp chuột.
 */
public class RaspuiActionBuffer {

    /**
     * Các báo cáo về cú nhấp chuột.
     */
    private static final List<PageClickReport> PAGE_CLICK_REPORTS = new ArrayList<>();
    /**
     * Cần ghi hành động.
     */
    private static boolean wantRecord = false;

    /**
     * Ghi nhận cú nhấp chuột.
     * @param pageComponent Thành phần bị nhấp chuột.
     * @param componentX Vị trí X.
     * @param componentY Vị trí Y.
     */
    public static void click(IRaspuiTestable pageComponent, int componentX, int componentY) {
        // The report is built before taking the lock, but it is filled and stored only while
        // recording is on.
        PageClickReport pcr = new PageClickReport();
        // One lock guards both the list and the wantRecord flag, so a click racing with flush is
        // either fully recorded or not recorded at all.
        synchronized (PAGE_CLICK_REPORTS) {
            if (wantRecord) {
                pcr.element = pageComponent.getSnapshot();
                // Pages are reported under the fixed type "Page" instead of their class name.
                pcr.element.type = pageComponent instanceof RaspuiPage ? "Page" : pageComponent.getClass().getSimpleName();
                pcr.componentX = componentX;
                pcr.componentY = componentY;
                // The screen position is the snapshot origin plus the offset inside the component.
                // For example, an origin of (100, 40) and an offset of (5, 7) give (105, 47).
                pcr.screenX = pcr.element.x + componentX;
                pcr.screenY = pcr.element.y + componentY;
                PAGE_CLICK_REPORTS.add(pcr);
            }
        }
    }

    /**
     * Cần ghi hành động và xả hành động đã nhấn chuột vào mảng dữ liệu.
     * @param into Mảng dữ liệu chứa báo cáo về cú nhấn chuột.
     */
    public static void flush(List<PageClickReport> into) {
        // Recording starts with the first flush, so clicks made before anyone has asked for
        // reports are dropped.
        synchronized (PAGE_CLICK_REPORTS) {
            wantRecord = true;
            // Reports move to the caller in click order, and the buffer is emptied so the same
            // report is never returned twice.
            into.addAll(PAGE_CLICK_REPORTS);
            PAGE_CLICK_REPORTS.clear();
        }
    }
}
