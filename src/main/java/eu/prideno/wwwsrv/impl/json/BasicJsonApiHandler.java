/*
 * Serves a JSON API on the root context by looking up named methods registered through add.
 * Body-taking runners get the request body parsed by Gson into their registered class, while
 * GET-style runners take no input. handle turns the URL path into a method name and checks the
 * body-taking map before the no-input map, so a name registered in both reaches the body-taking
 * runner whatever the HTTP verb. Results pass through sendResponse, and any exception is
 * serialized as the JSON response.
 */
package eu.prideno.wwwsrv.impl.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eu.prideno.common.files.StreamUtils;
import eu.prideno.wwwsrv.BaseHttpExchange;
import eu.prideno.wwwsrv.BaseWebServer;
import eu.prideno.wwwsrv.ErrorResult;
import eu.prideno.wwwsrv.GenericHandler;
import eu.prideno.wwwsrv.PathMap;

import java.awt.image.RenderedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.imageio.ImageIO;

public class BasicJsonApiHandler implements GenericHandler {
    private static final String CONTEXT = "/";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    BaseWebServer server;
    private PathMap compatiblePathMap;

    public BasicJsonApiHandler() {

    }

    @Override
    public String getHttpContext() {
        return CONTEXT;
    }

    @Override
    public void setServer(BaseWebServer server) {
        this.server = server;
    }

    @Override
    public void setCompatibleContexts(PathMap handlerPathMap) {
        compatiblePathMap = handlerPathMap;
    }

    @Override
    public void handle(BaseHttpExchange he) throws IOException {
        try {
            // Every slash is removed, so "/a/sum" becomes "asum" and nested paths collapse into
            // one flat name.
            String path = he.getRequestURI().getPath().replace("/", "");
            // A split limit of 1 returns the whole string as its only element, so method equals
            // path.
            String method = path.split("[/\\?]", 1)[0];
            HandlerStub handler = runnersPost.get(method);
            // The no-input runner is consulted only when no body-taking runner has this name; if
            // neither has it, 404 is raised.
            if (handler == null) {
                BasicJsonApiGetRunner runner = runnersGet.get(method);
                if (runner == null) {
                    throw new ErrorResult(404, "Method not found");
                }
                Object response = runner.run();
                sendResponse(he, response);
                return;
            }
            try (InputStream is = he.getRequestBody()) {
                String json = StreamUtils.readToString(he.getRequestBody(), (64 * 1024 * 1024));
                // Gson builds an instance of the class registered with this runner, so the
                // runner's parameter type matches.
                Object response = handler.runner.run(GSON.fromJson(json, handler.clazz));
                sendResponse(he, response);
            }
        } catch (Exception ex) {
            // An ErrorResult supplies its own code and status, such as 404 "Method not found"
            // above; any other exception is sent as 500.
            if (ex instanceof ErrorResult) {
                ErrorResult er = (ErrorResult) ex;
                he.sendResponse(er.getCode(), er.getStatus(), "application/json", GSON.toJson(ex));
            } else {
                he.sendResponse(500, "Exception", "application/json", GSON.toJson(ex));
            }
        }
    }

    private void sendResponse(BaseHttpExchange he, Object response) throws IOException {
        // Gson renders a null response as the text "null", still sent with status 200.
        if (response == null) {
            he.sendResponse(200, "OK", "text/json", GSON.toJson(response));
            return;
        }
        // images are sent as JPEG, everything else as JSON
        if (response instanceof RenderedImage) {
            RenderedImage image = (RenderedImage) response;
            byte[] data;
            try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
                // ImageIO.write returns false when no JPEG writer accepts the image, and handle
                // then reports the resulting IOException as 500.
                if (!ImageIO.write(image, "jpeg", baos)) {
                    throw new IOException("No JPEG writer for this image");
                }
                data = baos.toByteArray();
            }
            try (ByteArrayInputStream bais = new ByteArrayInputStream(data)) {
                // The image is fully encoded first, so its exact byte length is known before
                // sending.
                he.sendResponse(200, "OK", "image/JPEG", data.length, bais, false);
            }
            return;
        }
        he.sendResponse(200, "OK", "text/json", GSON.toJson(response));
    }

    /**
     * Pairs a runner with the class its request body is parsed into.
     */
    class HandlerStub<T> {
        BasicJsonApiPostRunner<T> runner;
        Class<T> clazz;
    }

    HashMap<String, HandlerStub> runnersPost = new HashMap<>();
    HashMap<String, BasicJsonApiGetRunner> runnersGet = new HashMap<>();

    public <T> void add(String name, Class<T> clazz, BasicJsonApiPostRunner<T> runner) {
        HandlerStub hs = new HandlerStub();
        hs.runner = runner;
        hs.clazz = clazz;
        // A later add with the same name replaces the earlier entry.
        runnersPost.put(name, hs);
    }

    public <T> void add(String name, BasicJsonApiGetRunner<T> runner) {
        runnersGet.put(name, runner);
    }
}
