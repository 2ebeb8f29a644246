/*
 * Sends HTTP requests to endpoints under one base URL and converts bodies to and from JSON with
 * one shared Gson instance. Each request opens its own HttpURLConnection and adds the optional
 * Basic Authorization header and the customProperties entries. It treats any status other than 200
 * as an IOException. processApiRequest sends a GET or a JSON or raw-file POST, uploadFile streams
 * a file as a POST, and receiveFile returns the still-open response stream. The base URL and
 * credentials are fixed at construction; only customProperties changes afterwards, and every later
 * request reads it.
 */
package eu.prideno.api;

import com.google.gson.Gson;

import eu.prideno.common.files.StreamUtils;
import eu.prideno.utils.GsonUtils;
import eu.prideno.wwwsrv.ReadyInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.TreeMap;

public class ApiClient {

    /**
     * Shared by every instance and every call, both to write request bodies and to parse
     * responses.
     */
    private static final Gson GSON = GsonUtils.newGson(true);
    private static final boolean DEBUG = false;

    /**
     * Complete Authorization header value, or null when no user was given, in which case no
     * Authorization header is sent.
     */
    private final String authString;
    /**
     * Always ends with a slash, so appending an endpoint stripped of its leading slash gives
     * exactly one separator.
     */
    private final String apiUrl;

    public ApiClient(String apiUrl) {
        this(apiUrl, null, null);
    }

    public ApiClient(String apiUrl, String apiUser, String apiPassword) {
        if (apiUrl.endsWith("/")) {
            this.apiUrl = apiUrl;
        } else {
            this.apiUrl = apiUrl + "/";
        }
        if (apiUser != null) {
            authString = "Basic " + Base64.getEncoder().encodeToString((apiUser + ":" + apiPassword).getBytes());
        } else {
            authString = null;
        }
    }

    public void processApiRequest(String endpoint) throws IOException {
        processApiRequest(endpoint, null, null);
    }

    public void processApiRequest(String endpoint, Object requestObject) throws IOException {
        processApiRequest(endpoint, requestObject, null);
    }

    public <T> T processApiRequest(String endpoint, Object requestObject, Class<T> responseClass) throws IOException {
        return processApiRequest(endpoint, requestObject, null, responseClass);
    }

    /**
     * Main request path. A null requestObject sends a GET with no body, and anything else sends a
     * POST. A File is streamed as raw bytes and any other object is written as UTF-8 JSON. With a
     * null responseClass it returns null without reading the body; otherwise it parses the body
     * into that class.
     */
    public <T> T processApiRequest(String endpoint, Object requestObject, String contentType, Class<T> responseClass) throws IOException {
        if (endpoint.startsWith("/")) {
            endpoint = endpoint.substring(1);
        }
        String address = apiUrl + endpoint;
        try {
            URL url = new URL(address);
            HttpURLConnection cnn = (HttpURLConnection) url.openConnection();
            try {
                if (authString != null) {
                    cnn.setRequestProperty("Authorization", authString);
                }
                // Output has to be enabled before getOutputStream is called below, and it is only
                // needed when a body is sent.
                cnn.setDoOutput(requestObject != null);
                cnn.setRequestMethod(requestObject == null ? "GET" : "POST");
                // Applied after Authorization, so a custom "Authorization" entry replaces the
                // Basic header; an explicit contentType set next replaces a custom Content-Type.
                customProperties.forEach((key, value) -> cnn.setRequestProperty(key, value));
                if (contentType != null) {
                    cnn.setRequestProperty("Content-Type", contentType);
                }
                if (requestObject != null) {
                    // Files are sent unchanged and get no default Content-Type; only contentType
                    // or a custom property labels them.
                    if (requestObject instanceof File) {
                        try (OutputStream os = cnn.getOutputStream()) {
                            File file = (File) requestObject;
                            try (FileInputStream fis = new FileInputStream(file)) {
                                StreamUtils.copyStream(fis, os);
                            }
                        } catch (ConnectException ce) {
                            throw new IOException("Could not connect to server " + ce.getClass().getName());
                        }
                    } else {
                        if (contentType == null) {
                            cnn.setRequestProperty("Content-Type", "application/json");
                        }
                        // The writer closes before the stream and flushes buffered characters, and
                        // both close before the status is read.
                        try (OutputStream os = cnn.getOutputStream();
                             Writer writer = new OutputStreamWriter(os, StandardCharsets.UTF_8)) {
                            GSON.toJson(requestObject, writer);
                        } catch (ConnectException ce) {
                            throw new IOException("Could not connect to server " + ce.getClass().getName());
                        }
                    }
                }
                // getResponseCode sends the request if it has not been sent yet. Any code other
                // than 200, including 201 or 204, fails.
                if (cnn.getResponseCode() != 200) {
                    throw new IOException("Api request to " + endpoint + " failed with HTTP " + cnn.getResponseCode() + " " + cnn.getResponseMessage());
                }
                if (responseClass == null) {
                    return null;
                }
                try (InputStream is = cnn.getInputStream();
                     InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
                    return GSON.fromJson(reader, responseClass);
                }
            } finally {
                // Runs on success and on every exception, so no connection outlives the call.
                cnn.disconnect();
            }
        } catch (ConnectException ex) {
            throw new ApiError(this, address, "Error while connecting to " + address);
        }
    }

    public void uploadFile(String endpoint, File file) throws IOException {
        uploadFile(endpoint, file, file.getName(), null);
    }

    public void uploadFile(String endpoint, File file, String name) throws IOException {
        uploadFile(endpoint, file, name, null);
    }

    public void uploadFile(String endpoint, File file, String name, String contentType) throws IOException {
        uploadFile(endpoint, file, name, contentType, null);
    }

    /**
     * Labels the body application/octet-stream and parses the JSON response into responseClass.
     */
    public <T> T uploadFile(String endpoint, File file, Class<T> responseClass) throws IOException {
        return uploadFile(endpoint, file, file.getName(), "application/octet-stream", responseClass);
    }

    /**
     * Always a POST whose body is the file's bytes. Content-Type is set before customProperties,
     * so a custom Content-Type entry overrides the contentType argument, the reverse of
     * processApiRequest. A null name leaves out Content-Disposition.
     */
    public <T> T uploadFile(String endpoint, File file, String name, String contentType, Class<T> responseClass) throws IOException {
        if (endpoint.startsWith("/")) {
            endpoint = endpoint.substring(1);
        }
        String address = apiUrl + endpoint;
        try {
            URL url = new URL(address);
            HttpURLConnection cnn = (HttpURLConnection) url.openConnection();
            try {
                if (authString != null) {
                    cnn.setRequestProperty("Authorization", authString);
                }
                cnn.setDoOutput(true);
                cnn.setRequestMethod("POST");
                cnn.setRequestProperty("Content-Type", contentType);
                customProperties.forEach((key, value) -> cnn.setRequestProperty(key, value));
                if (name != null) {
                    // For the name "report.pdf" the header becomes: attachment;
                    // filename="report.pdf".
                    cnn.setRequestProperty("Content-Disposition", "attachment; filename=\"" + name + "\"");
                }
                try (OutputStream os = cnn.getOutputStream();
                     InputStream is = new FileInputStream(file)) {
                    StreamUtils.copyStream(is, os);
                } catch (ConnectException ce) {
                    throw new IOException("Could not connect to server " + ce.getClass().getName());
                }
                if (cnn.getResponseCode() != 200) {
                    throw new IOException("Api file upload to " + endpoint + " failed with HTTP " + cnn.getResponseCode() + " " + cnn.getResponseMessage());
                }
                if (responseClass == null) {
                    return null;
                }
                try (InputStream is = cnn.getInputStream();
                     InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
                    return GSON.fromJson(reader, responseClass);
                }
            } finally {
                cnn.disconnect();
            }
        } catch (ConnectException ex) {
            throw new ApiError(this, address, "Error while connecting to " + address);
        }
    }

    /**
     * Headers applied to every later request from this client. The case-insensitive comparator
     * keeps one entry per header name: putting "accept" after "Accept" replaces the value but
     * keeps the first spelling as the key.
     */
    TreeMap<String, String> customProperties = new TreeMap<>(String::compareToIgnoreCase);

    /**
     * Set custom http property
     *
     * @param key   property key
     * @param value property value
     */
    public void setCustomProperty(String key, String value) {
        customProperties.put(key, value);
    }

    public ReadyInputStream receiveFile(String endpoint) throws IOException {
        // The cast selects the byte[] overload, because a bare null would be ambiguous between
        // byte[] and String.
        return receiveFile(endpoint, (byte[]) null, null);
    }

    public ReadyInputStream receiveFile(String endpoint, byte[] payload) throws IOException {
        return receiveFile(endpoint, payload, null);
    }

    /**
     * The payload must not be null here; it is encoded as UTF-8 before sending.
     */
    public ReadyInputStream receiveFile(String endpoint, String payload) throws IOException {
        return receiveFile(endpoint, payload.getBytes(StandardCharsets.UTF_8), null);
    }

    public ReadyInputStream receiveFile(String endpoint, String payload, String contentType) throws IOException {
        return receiveFile(endpoint, payload.getBytes(StandardCharsets.UTF_8), contentType);
    }

    /**
     * On success the connection is not disconnected: the connection, its input stream and the
     * content length (-1 when unknown) go to the returned ReadyInputStream. Non-200 raises
     * ApiResponseError with code and message, and ConnectException raises ApiConnectionError. Any
     * other IOException disconnects and is rethrown. URL and connection creation sit outside the
     * try, so their exceptions propagate unchanged.
     */
    public ReadyInputStream receiveFile(String endpoint, byte[] payload, String contentType) throws IOException {
        if (endpoint.startsWith("/")) {
            endpoint = endpoint.substring(1);
        }
        String address = apiUrl + endpoint;
        URL url = new URL(address);
        HttpURLConnection cnn = (HttpURLConnection) url.openConnection();
        try {
            if (authString != null) {
                cnn.setRequestProperty("Authorization", authString);
            }
            cnn.setDoOutput(payload != null);
            cnn.setRequestMethod("GET");
            customProperties.forEach((key, value) -> cnn.setRequestProperty(key, value));
            if (contentType != null) {
                cnn.setRequestProperty("Content-Type", contentType);
            }
            if (payload != null) {
                try (OutputStream os = cnn.getOutputStream()) {
                    os.write(payload);
                }
            }
            if (cnn.getResponseCode() != 200) {
                throw new ApiResponseError(cnn.getResponseCode(), cnn.getResponseMessage(), this, address,
                        "Api file download from " + endpoint + " failed with HTTP " + cnn.getResponseCode() + " " + cnn.getResponseMessage());
            }
            return new ReadyInputStream(cnn, cnn.getInputStream(), cnn.getContentLengthLong());
        } catch (ConnectException ex) {
            throw new ApiConnectionError(this, address, "Error while connecting to " + address);
        } catch (IOException ex) {
            cnn.disconnect();
            throw ex;
        }
    }

    @Override
    public String toString() {
        return apiUrl;
    }
}
