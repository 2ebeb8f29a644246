package eu.prideno.wwwsrv;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Map;

/**
 * Fills the collection "debug-values" with every data value of the page (design mode), which a
 * page shows with @repeat:debug-values;.
 */
public class DebugDataOverlay {

    static void process(BaseHttpExchange he, DataValues data) {
        ArrayList<Map.Entry<String, String>> entries = new ArrayList<>();
        data.forEach((k, v) -> entries.add(new AbstractMap.SimpleImmutableEntry<>(k, v)));
        DataValues.DataValueCollection values = data.inlineCollection("debug-values");
        for (Map.Entry<String, String> e : entries) {
            values.addRecord().set("key", e.getKey()).set("value", e.getValue());
        }
    }
}
