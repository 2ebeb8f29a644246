package eu.prideno.wwwsrv;

/**
 * The decision of a {@link RequestFilter} about one request.
 */
public interface RequestFilterAction {

    void accept();

    void rejectWithStatus(int code, String reason);

    void disconnect();
}
