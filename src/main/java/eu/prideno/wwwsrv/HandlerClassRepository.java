package eu.prideno.wwwsrv;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * The handler classes of an application with the scope each is registered under, in the order
 * they were added.
 */
public class HandlerClassRepository {

    private final ArrayList<Map.Entry<String, Class<? extends BaseCodeHandler>>> classes = new ArrayList<>();

    public void add(String scope, Class<? extends BaseCodeHandler> cls) {
        classes.add(new AbstractMap.SimpleImmutableEntry<>(scope, cls));
    }

    public void forEach(BiConsumer<String, Class<? extends BaseCodeHandler>> action) {
        classes.forEach(e -> action.accept(e.getKey(), e.getValue()));
    }
}
