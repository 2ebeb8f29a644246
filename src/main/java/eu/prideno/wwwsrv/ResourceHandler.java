package eu.prideno.wwwsrv;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.function.Function;

/**
 * Base of handlers serving files.
 */
public abstract class ResourceHandler implements GenericHandler {

    protected String httpContext;
    protected PathMap compatiblePathMap;

    private final HashMap<String, Long> resourceSizes = new HashMap<>();

    public ResourceHandler(String httpContext) {
        this.httpContext = httpContext;
    }

    @Override
    public String getHttpContext() {
        return httpContext;
    }

    @Override
    public void setCompatibleContexts(PathMap handlerPathMap) {
        this.compatiblePathMap = handlerPathMap;
    }

    /**
     * The length of a ReadyInputStream that knows it; otherwise the counted bytes of a fresh
     * stream of the path, kept for later calls.
     */
    public long getResourceSize(InputStream is, String path, Function<String, InputStream> provider) throws IOException {
        if (is instanceof ReadyInputStream && ((ReadyInputStream) is).getLength() >= 0)
            return ((ReadyInputStream) is).getLength();
        synchronized (resourceSizes) {
            Long size = resourceSizes.get(path);
            if (size != null)
                return size;
        }
        long size = 0;
        try (InputStream counted = provider.apply(path)) {
            if (counted == null)
                throw new IOException("File not found: " + path);
            byte[] buffer = new byte[8192];
            int r;
            while ((r = counted.read(buffer)) > 0)
                size += r;
        }
        synchronized (resourceSizes) {
            resourceSizes.put(path, size);
        }
        return size;
    }
}
