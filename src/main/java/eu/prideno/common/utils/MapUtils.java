package eu.prideno.common.utils;

import java.util.Map;
import java.util.function.Function;

/**
 * Map utils for algorithmic methods.
 */
public class MapUtils {

    /**
     * Gets a value if exists or creates a new one for the specified key and returns it.
     *
     * @param map       Map to manipulate
     * @param key       Key to load or create
     * @param createNew Function to create an object for the provided key
     * @param <K>       Key type
     * @param <V>       Value type
     * @return Stored or created value
     */
    public static <K, V> V getOrCreate(Map<K, V> map, K key, Function<K, V> createNew) {
        V value = map.get(key);
        if (value == null) {
            value = createNew.apply(key);
            map.put(key, value);
        }
        return value;
    }

}
