package eu.prideno.common.sdb;

/**
 * A database transaction: commit() keeps the changes, close() without a commit drops them.
 */
public interface DatabaseTransaction extends AutoCloseable {
	void commit();
	@Override
	void close();
}
