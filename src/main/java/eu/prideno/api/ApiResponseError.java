/*
 * ApiError for a server that answered with an unwanted status; it keeps the numeric code and the
 * status text beside the client and address. Each constructor delegates to ApiError and then sets
 * both values. ApiClient.receiveFile raises it for any status other than 200, passing
 * getResponseCode and getResponseMessage.
 */
package eu.prideno.api;

public class ApiResponseError extends ApiError {

    int code;
    /**
     * Text from getResponseMessage, which can be null when the server sent none.
     */
    String status;

    public int getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    public ApiResponseError(int code, String status, ApiClient client, String address) {
        super(client, address);
        this.code = code;
        this.status = status;
    }

    public ApiResponseError(int code, String status, ApiClient client, String address, String message) {
        super(client, address, message);
        this.code = code;
        this.status = status;
    }

    public ApiResponseError(int code, String status, ApiClient client, String address, String message, Throwable cause) {
        super(client, address, message, cause);
        this.code = code;
        this.status = status;
    }

    public ApiResponseError(int code, String status, ApiClient client, String address, Throwable cause) {
        super(client, address, cause);
        this.code = code;
        this.status = status;
    }
}
