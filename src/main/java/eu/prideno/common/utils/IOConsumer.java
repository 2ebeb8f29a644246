package eu.prideno.common.utils;

import java.io.IOException;

/**
 * Simulates the Consumer, but throws the IOException.
 *
 * @param <T> Accepted value type
 */
public interface IOConsumer<T> {
    /**
     * Accepts a value.
     *
     * @param value Value to be accepted
     * @throws IOException I/O Exception
     */
    void accept(T value) throws IOException;
}
