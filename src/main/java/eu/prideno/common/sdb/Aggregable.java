package eu.prideno.common.sdb;

/**
 * A value that aggregations can combine with another of its kind.
 */
public interface Aggregable<T> {
	T add(T other);
	T min(T other);
	T max(T other);
}
