package eu.prideno.wwwsrv;

/**
 * Ends the processing of a request with the given HTTP code and status.
 */
public class ErrorResult extends RuntimeException {

    private final int code;
    private final String status;
    private final boolean showError;

    public ErrorResult(int code, String status) {
        this(code, status, true);
    }

    /**
     * @param showError When false, only the status line is sent, without an error page
     */
    public ErrorResult(int code, String status, boolean showError) {
        super(status);
        this.code = code;
        this.status = status;
        this.showError = showError;
    }

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public boolean isShowError() {
        return showError;
    }
}
