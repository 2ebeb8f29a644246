package eu.prideno.common.sdb.client;

import eu.prideno.common.sdb.DatabaseTransaction;

/**
 * A transaction opened by an {@link SdbClient}.
 */
public abstract class SdbTransaction implements DatabaseTransaction {
}
