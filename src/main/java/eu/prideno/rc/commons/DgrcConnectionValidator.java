package eu.prideno.rc.commons;

import java.io.IOException;

/**
 * Trình xác nhận kết nối mới từ thiết bị. Phải gọi đúng một trong action.accept() hoặc
 * action.reject(reason) trước khi trả về.
 */
@FunctionalInterface
public interface DgrcConnectionValidator {

    /**
     * Xác nhận kết nối
     *
     * @param identityString Chuỗi định danh
     * @param key Khóa
     * @param info Thông tin (GUID theo địa chỉ phần cứng)
     * @param action Hành động kết luận
     * @throws IOException Nếu việc xác nhận gặp lỗi
     */
    void validateConnection(String identityString, String key, String info, DgrcValidatorAction action) throws IOException;
}
