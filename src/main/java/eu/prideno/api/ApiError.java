/*
 * IOException that also records the ApiClient that made the request and the full address it
 * targeted. The four constructors mirror IOException's message and cause variants, and each one
 * sets the final client and address. ApiClient throws it when a connection fails.
 */
package eu.prideno.api;

import java.io.IOException;

public class ApiError extends IOException {

    private final ApiClient client;
    private final String address;

    public ApiError(ApiClient client, String address) {
        this.client = client;
        this.address = address;
    }

    public ApiError(ApiClient client, String address, String message) {
        super(message);
        this.client = client;
        this.address = address;
    }

    public ApiError(ApiClient client, String address, String message, Throwable cause) {
        super(message, cause);
        this.client = client;
        this.address = address;
    }

    public ApiError(ApiClient client, String address, Throwable cause) {
        super(cause);
        this.client = client;
        this.address = address;
    }

    public String getAddress() {
        return address;
    }

    public ApiClient getClient() {
        return client;
    }
}
