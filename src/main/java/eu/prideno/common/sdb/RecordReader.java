package eu.prideno.common.sdb;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Reads records of a table one after another; must be closed after use.
 */
public interface RecordReader extends AutoCloseable {
	RecordsetField[] getFields();
	RecordsetField getField(int index);
	Map<String, RecordsetField> getFieldMap();
	int getFieldIndex(String fname);
	String getFieldName(int index);
	int getFieldCount();
	RecordsetFieldType getFieldType(int index);
	Iterator<Record> iterate() throws IOException;
	Stream<Record> stream() throws IOException;
	@Override
	void close() throws Exception;
}
