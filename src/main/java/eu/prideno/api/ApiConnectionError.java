/*
 * Marks connection failures as a separate ApiError subtype without adding state; each constructor
 * passes its arguments to the matching ApiError one. In ApiClient, only receiveFile throws it.
 */
package eu.prideno.api;

public class ApiConnectionError extends ApiError {

    public ApiConnectionError(ApiClient client, String address) {
        super(client, address);
    }

    public ApiConnectionError(ApiClient client, String address, String message) {
        super(client, address, message);
    }

    public ApiConnectionError(ApiClient client, String address, String message, Throwable cause) {
        super(client, address, message, cause);
    }

    public ApiConnectionError(ApiClient client, String address, Throwable cause) {
        super(client, address, cause);
    }
}
