package eu.prideno.rc.commons;

/**
 * Kết luận được trao cho trình xác nhận kết nối.
 */
public interface DgrcValidatorAction {

    /**
     * Từ chối kết nối
     *
     * @param errorMessage Lý do gửi tới thiết bị
     */
    void reject(String errorMessage);

    /**
     * Chấp nhận kết nối và đưa vào hàng đệm
     */
    void accept();
}
