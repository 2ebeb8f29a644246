package eu.prideno.common.sdb;

import eu.prideno.common.data.DateTime;
import eu.prideno.common.files.DgcomInputStream;
import eu.prideno.common.files.DgcomOutputStream;
import eu.prideno.common.logging.Log;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.SeekableByteChannel;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class SdbFileSource {	
	
	/* *** Responsibilities *** 
	 * - Managing a single SDB file (dgSDB 2.0)
	 * - Database access methods
	 *   - Listing fields
	 *   - Creating new fields
	 *   - Defining field default value behaviour
	 *   - Removing fields
	 *   - Inserting new rows
	 *   - Updating rows
	 *   - Deleting rows
	 *   - Getting data snapshot (table or query)
	 */

	String sourceName;								// Data source name
	String fileName;								// Data source file name (path without extension e.g. "C:\Data\SDB_File")
	File file;										// Data source file object (representing "C:\Data\SDB_File")
	File dgsdbFile;									// DGSBD file object (representing "C:\Data\SDB_File.dgsdb")
	File headerFile;								// Header file object (representing "C:\Data\SDB_File.header")
	File indexFile;									// Index file object (representing "C:\Data\SDB_File.index")
	SdbFileSourceHeader header = new SdbFileSourceHeader();	// Field information cached
	HashMap<String, SdbFileSourceField> fieldsMap = new HashMap<>();
	
	// Field ids are used to name data files/index files e.g. field with an id of 2 will have SDB_File.d2 and SDB_File.i2 
	
	int nextRowId = 0;								// Next row id

	class SdbFileSourceField {
		int fieldId;
		String name;
		RecordsetFieldType fieldType;
		/**
		 * Null means no default behaviour, so getDefaultValues() returns an array of nulls, which
		 * writeData() then stores as empty strings.
		 */
		RecordsetDefaultValueType defaultValueType = null;
		String defaultValue = "";
		File indexFile;								// e.g. SDB_File.i2
		File dataFile;								// e.g. SDB_File.d2
		/**
		 * Equals the data file length when files agree; the index file always ends with this
		 * value, so an index file of n+1 five-byte entries describes n values.
		 */
		long nextPtr = 0;							// Next data write position in data file
		
		// SdbFileSourceField(name, fieldType, fieldId) - Constructor for fields defined in header file
		public SdbFileSourceField(String name, RecordsetFieldType fieldType, int fieldId) throws IOException {
			super();
			this.name = name;
			this.fieldType = fieldType;
			this.fieldId = fieldId;
			this.indexFile = new File(fileName + ".i" + fieldId);
			this.dataFile = new File(fileName + ".d" + fieldId);
			if (this.indexFile.exists()) {
				readNextPtr();
			} else {
				writeFirstPtr();
			}
			if (!this.dataFile.exists()) {
				boolean ok = this.dataFile.createNewFile();
				if (!ok) {
					throw new IOException("Can't access field data " + this.dataFile.getName());
				}
			}
		}
		
		// readNextPtr() - Reads last index in index file (used in constructor)
		private void readNextPtr() throws IOException {
			try (DgcomInputStream dis = new DgcomInputStream(new FileInputStream(indexFile))) {
				// The last 5-byte entry of the index file is the end of the data written so far,
				// which becomes the next append position.
				dis.skip(indexFile.length() - 5);
				this.nextPtr = dis.readInt40();
			}
		}

		// writeFirstPtr() - Writes initial index in index file (used in constructor)
		private void writeFirstPtr() throws IOException {
			try (DgcomOutputStream dos = new DgcomOutputStream(new FileOutputStream(indexFile))) {
				// A fresh index file holds a single entry of 0: no values yet, next write at
				// offset 0.
				dos.writeInt40(0);
			}
		}
		
		// writeData() - Appends values to the data file and writes their positions to the index file
		//	rewrite=false: new records, index entries are appended
		//	rewrite=true: existing records, index entries at indexOffset are overwritten
		void writeData(int indexOffset, boolean rewrite, String... data) throws IOException {
			if (data.length == 0)
				return;			
			// Index entries are collected in memory first so the data file is completely written
			// before any index entry points into it.
			try (ByteArrayOutputStream indexBuffer = new ByteArrayOutputStream(data.length * 5)) {
				
				DgcomOutputStream indexBufferOS = new DgcomOutputStream(indexBuffer);
				try (FileChannel fDataChannel = FileChannel.open(dataFile.toPath(), StandardOpenOption.WRITE)) {
					// Writing goes on at nextPtr, which is the data file length when data and
					// index agree; a mismatch means they disagree. A backup is saved, then writing
					// continues at nextPtr.
					if (fDataChannel.size() != nextPtr) {
						// if data file channel position is different from expected value?
						String backup = dataFile.getAbsolutePath() + ".backup." + DateTime.getDateTimeToString(true).replace(" ", "").replace("-", "").replace(":", "").replace("/", "");
						Log.warning("Expected data position in file " + dataFile.getName() + " is different from actual. Saving data file backup in " + backup);
						try {
							Files.copy(dataFile.toPath(), new File(backup).toPath());
						} catch (Exception ex) {
							Log.warning("Failed to save backup");
						}
					}
					fDataChannel.position(nextPtr);
					
					try (DgcomOutputStream dgo = new DgcomOutputStream(new BufferedOutputStream(Channels.newOutputStream(fDataChannel)))) {
						for (String record : data) {
							if (record == null) {
								record = ""; // cannot write null values
							}
							// On rewrite each entry records the start of the new value; on append
							// each entry records the end, because the previous entry already holds
							// the start. Example: values of 6 and 9 bytes from 0 append the
							// entries 6 and 15 after the existing 0.
							if (rewrite) {
								indexBufferOS.writeInt40(nextPtr);
							}
							int len = dgo.writeString(record);
							nextPtr += len;
							if (!rewrite) {
								indexBufferOS.writeInt40(nextPtr);
							}
						}
					}
				}
				
				// dataFile is written, now time to write indexes (write indexBuffer to indexFile)
				if (rewrite) {
					// Updating indexes in an already existing record. Record may be or not be in last position.
					// The last index entry always holds nextPtr
					try (SeekableByteChannel sbc = Files.newByteChannel(indexFile.toPath(), StandardOpenOption.WRITE)) {
						try (OutputStream fIndexOS = Channels.newOutputStream(sbc)) {
							try (DgcomOutputStream dos = new DgcomOutputStream(fIndexOS)) {
								// Entry n starts at byte n*5, so offset 3 is overwritten from byte
								// 15 onward.
								sbc.position(indexOffset * 5);
								indexBuffer.writeTo(dos);
								// The rewritten value was appended at the end of the data file, so
								// the trailing end marker must move to the new nextPtr.
								sbc.position(sbc.size() - 5);
								dos.writeInt40(nextPtr);	// last index overwritten
							}
						}
					}

				} else {
					// Insert is supposed to append indexes to indexFile
					try (SeekableByteChannel sbc = Files.newByteChannel(indexFile.toPath(), StandardOpenOption.APPEND))  {
						// Appending after row indexOffset expects the file to hold indexOffset+1
						// entries, i.e. (indexOffset+1)*5 bytes.
						long indexExpectedPos = (indexOffset * 5) + 5;
						// A shorter file cannot be repaired by seeking, so the write is refused; a
						// longer one is backed up and its extra entries are overwritten.
						if (sbc.position() < indexExpectedPos) {
							throw new IOException("Index file " + indexFile.getName() + " is inconsistent. Detected writing below the current position");
						} else if (sbc.position() > indexExpectedPos) {
							String backup = indexFile.getAbsolutePath() + ".backup." + DateTime.getDateTimeToString(true).replace(" ", "").replace("-", "").replace(":", "").replace("/", "");
							Log.warning("Index file " + indexFile.getName() + " is inconsistent. Detected writing above the current position");
							try {
								Files.copy(indexFile.toPath(), new File(backup).toPath());
							} catch (Exception ex) {
								Log.warning("Failed to save backup");
							}
							sbc.position(indexExpectedPos);
						}

						try (OutputStream fIndexOS = Channels.newOutputStream(sbc)) {
							try (DgcomOutputStream dos = new DgcomOutputStream(fIndexOS)) {
								indexBuffer.writeTo(dos);
							}
						}
					}
				}
			}
		}

		// getDefaultValues(rowCount) - Gets default value according to defaultValueType for this field 
		private String[] getDefaultValues(int rowCount) {
			String[] values = new String[rowCount];
			if (defaultValueType == null) {
				return values;
			}
			switch (defaultValueType) {
				case Constant:
					for (int i = 0; i < rowCount; i++) {
						values[i] = defaultValue;
					}
					break;

				case CurrentDateTime:
					// One timestamp is taken so every row of the batch gets the same value.
					String value = DateTime.getDateTimeToString(true);
					for (int i = 0; i < rowCount; i++) {
						values[i] = value;
					}
					break;

				case NewGuid:
					for (int i = 0; i < rowCount; i++) {
						// Each row gets its own random UUID.
						values[i] = UUID.randomUUID().toString();
					}
					break;
			
				default:
					break;
			}
			return values;
		}
	} // end of SdbFileSourceField

	class SdbFileSourceHeader {
		ArrayList<SdbFileSourceField> fields = new ArrayList<>();
		/**
		 * Ids are never reused, even after a field is removed, so file names .dN stay unique.
		 */
		int newId = 1;	// next available id
		
		// checkIfFieldExists - internal check if field exists
		boolean checkIfFieldExists(String name, RecordsetFieldType fieldType, boolean skipExisting) throws IOException {
			for (SdbFileSourceField field : fields) {
				if (skipExisting) {
					if (field.name.equalsIgnoreCase(name)) {
						if (field.fieldType != fieldType) {
							throw new IOException("Field " + field.name +" already exists and it has a different data type");
						} else {
							return true;
						}
					}
				} else {
					if (field.name.equalsIgnoreCase(name)) {
						throw new IOException("Field " + field.name +" already exists");
					}
				}
			}
			return false;
		}
		
		// addNewField - adds a new data field (but doesn't write the header)
		public void addNewField(String name, RecordsetFieldType fieldType, int recordCount, boolean skipExisting) throws IOException {
			if (checkIfFieldExists(name, fieldType, skipExisting)) {
				return;
			}
			// The new field is backfilled with default values for every existing row so that its
			// index lines up with the master index.
			SdbFileSourceField field = new SdbFileSourceField(name, fieldType, newId++);
			String[] defaultValues = field.getDefaultValues(recordCount);
			// Offset 0 here matches the single initial entry written by writeFirstPtr().
			field.writeData(0, false, defaultValues);
			fields.add(field);
		}

		// write() - writes header to disk
		private void write() throws IOException {
			// writes dgsdbFile (init header)
			try (DgcomOutputStream fos = new DgcomOutputStream(new FileOutputStream(dgsdbFile))) {
				fos.writeString("DG SDB 2.0 local data source");
				fos.writeInt32(2);								// header version = 2
				fos.writeString(headerFile.getName());			// header file name
				fos.writeString(indexFile.getName());			// index file name
				fos.writeInt32(fields.size());					// field count
				for (SdbFileSourceField field : fields) {
					fos.writeInt32(field.fieldId);				// field id
					fos.writeString(field.indexFile.getName());	// field index file name
					fos.writeString(field.dataFile.getName());	// field data file name
				}
			}
			// writes headerFile (read back by read())
			try (DgcomOutputStream fos = new DgcomOutputStream(new FileOutputStream(headerFile))) {
				fos.writeInt32(2);							// header version = 2
				fos.writeInt32(fields.size());				// field count
				for (SdbFileSourceField field : fields) {
					fos.writeInt32(field.fieldId);			// field id
					fos.writeString(field.fieldType.name());// field data type name
					fos.writeString(field.name);			// field name
				}
				fos.writeInt32(this.newId);				// id of next column available
				for (SdbFileSourceField field : fields) {	// default behaviour, after what older readers stop at
					fos.writeString(field.defaultValueType == null ? null : field.defaultValueType.name());
					fos.writeString(field.defaultValue);
				}
				// The name map is rebuilt after every write so it follows added and removed
				// fields.
				updateFieldMap();
			}			
		}

		// read() - reads header contents from disk (used on constructor)
		private void read() throws IOException {
			// reads header data (from headerFile)
			try (DgcomInputStream fis = new DgcomInputStream(new FileInputStream(headerFile))) {
				fis.readInt32();	// header version (ignored)
				fields.clear();
				int len = fis.readInt32();
				for (int i = 0; i < len; i++) {
					int fieldId = fis.readInt32();
					RecordsetFieldType type = RecordsetFieldType.valueOf(fis.readString());
					String name = fis.readString();
					// Opening each field checks or creates its data and index files.
					fields.add(new SdbFileSourceField(name, type, fieldId));
				}
				this.newId = fis.readInt32();
				// Headers written before defaults were stored end here.
				for (int i = 0; i < len && fis.available() > 0; i++) {
					String defaultType = fis.readString();
					fields.get(i).defaultValueType = defaultType == null ? null : RecordsetDefaultValueType.valueOf(defaultType);
					fields.get(i).defaultValue = fis.readString();
				}
				updateFieldMap();
			}
		}

		// updateFieldMap() - updates header fields map (to find fields by names) 
		private void updateFieldMap() {
			fieldsMap.clear();
			for (SdbFileSourceField field : fields) {
				fieldsMap.put(field.name, field);
			}
		}
	} // end of SdbFileSourceHeader

	// SdbFileSource constructor
	public SdbFileSource(String sourceName, String fileName) throws IOException {
		this.fileName = fileName;
		this.sourceName = sourceName;
		file = new File(fileName);
		headerFile = new File(fileName + ".header");
		indexFile = new File(fileName + ".index");
		dgsdbFile = new File(fileName + ".dgsdb");
		
		if (headerFile.exists()) {
			header.read();
			// nextRowId is taken from the last master index entry, which is always the next id
			// written by writeRowIds().
			readRowId();
		} else {
			header.write();
			// A new master index starts with the single id 1, which marks the end of the rows.
			writeRowIds(1);
		}
	}

	// simplifyName() - Returns the given name with only letters and digits
	public static String simplifyName(String name) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			if (Character.isLetterOrDigit(name.charAt(i))) {
				sb.append(name.charAt(i));
			}
		}
		return sb.toString();
	}

	// Public methods
	
	public synchronized List<String> listFields() {
		List<String> fields = new ArrayList<>();
		for (SdbFileSourceField field : header.fields) {
			fields.add(field.name);
		}
		return fields;
	}

	// addFields() - Public version of field adding
	public synchronized void addFields(boolean skipExisting, SdbFieldStub... fields) throws IOException {
		// Read before adding fields so the row count used for backfilling covers all rows written,
		// deleted ones included: field index offsets count them too.
		MasterIndex masterIndex = readMasterIndex();
		for (SdbFieldStub stub : fields) {
			header.addNewField(stub.name, stub.fieldType, masterIndex.size() + masterIndex.emptyEntries, skipExisting);
		}
		header.write();
	}
	
	// defineFieldDefault() - Public version of default behavior of a field
	public synchronized void defineFieldDefault(String fieldName, RecordsetFieldType dataType, RecordsetDefaultValueType defaultType, String defaultValue) throws IOException {
		SdbFileSourceField field = fieldsMap.get(fieldName);
		field.defaultValueType = defaultType;
		field.defaultValue = defaultValue;
		header.write();
	}
	
	// removeFields() - Removes fields from a SDB table
	//		Field data and index files are deleted
	public synchronized void removeFields(String... fields) throws IOException {
		for (String fieldName : fields) {
			SdbFileSourceField field = fieldsMap.get(fieldName);
			if (field != null) {
				field.dataFile.delete();
				field.indexFile.delete();
				this.header.fields.remove(field);
			}
		}
		header.write();
	}

	// insertRows() - inserts all rows in specified Recordset, returns inserted rows as a Recordset
	public synchronized Recordset insertRows(Recordset rs) throws IOException {
		// The master index holds 4-byte ids plus one trailing next-id entry, so length/4-1 is the
		// number of rows, used as the offset for the first new row.
		int indexOffset = (int) (indexFile.length() / 4) - 1;
		for (SdbFileSourceField field : header.fields) {
			// Fields are scanned to find any uninitialised or undefined data that has to be set
			int rsField = -1;
			for (int i = 0; i < rs.getFieldCount(); i++) {
				String rsFldName = simplifyName(rs.getField(i).getName());
				if (rsFldName.equalsIgnoreCase(field.name)) {
					rsField = i;
					break;
				}
			}
			if (rsField >= 0) {
				// insertion data is found
				field.writeData(indexOffset, false, rs.getFieldData(rsField));
			} else {
				// insertion data is not found
				// field may be new or client may be unaware of it (standard insert)
				// this means that default values must be used
				field.writeData(indexOffset, false, field.getDefaultValues(rs.getRowCount()));
			}
		}
		int rowCount = rs.getRowCount();
		int newRowIdFrom = this.nextRowId;
		int newRowIdTo = newRowIdFrom + rowCount - 1;
		// The trailing next-id entry is the first new id written; the master index then ends with
		// the new nextRowId, keeping the end marker.
		int currentIndexOffset = writeRowIds(rowCount);
		if (indexOffset != currentIndexOffset) {
			throw new IOException("Operation was commited, but index file length doesn't match with expected index offset.");
		}
		return getDataSnapshot(newRowIdFrom, newRowIdTo);
	}
	
	// updateRows() - Updates multiple rows with a single call using Recordset as input. Returns updated rows as Recordset
	//                Only changed values of fields present in the recordset are written
	public synchronized Recordset updateRows(Recordset rs) throws IOException {
		
		// read updated rowids from recordset
		int rsIdFieldIndex = rs.getFieldIndex(sourceName + "Id");
		int[] ids = new int[rs.getRowCount()];
		for (int i = 0; i < rs.getRowCount(); i++) {
			rs.setRowIndex(i);
			ids[i] = Integer.parseInt(rs.getValue(rsIdFieldIndex));
		}

		int pos = 0;
		MasterIndex index = readMasterIndex(ids);
		Recordset currentData = getDataSnapshot(index);
		// Rows of the snapshot follow index order, which may differ from the order of the input
		// recordset, so both are searched by id.
		int cdIdFieldIndex = currentData.getFieldIndex(sourceName + "Id");
		
		for (MasterIndexEntry indexEntry : index) {
			// Locate the row of this id in the current data and in the input recordset
			String strRowId = String.valueOf(indexEntry.rowId);
			currentData.setRowIndex(pos);
			if (!currentData.getValue(cdIdFieldIndex).equalsIgnoreCase(strRowId)) {
				for (int currDataRow = 0; currDataRow < rs.getRowCount(); currDataRow++) {
					currentData.setRowIndex(currDataRow);
					if (currentData.getValue(cdIdFieldIndex).equalsIgnoreCase(strRowId)) {
						break;
					}
				}
			}
			for (int rsRow = 0; rsRow < rs.getRowCount(); rsRow++) {
				rs.setRowIndex(rsRow);
				if (rs.getValue(rsIdFieldIndex).equalsIgnoreCase(strRowId))	{
					break;
				}
			}
			
			// Scan all fields for updated changes
			for (int cdColumnIndex = 0; cdColumnIndex < currentData.getFieldCount(); cdColumnIndex++) {
				if (cdColumnIndex != cdIdFieldIndex) {	// id column is not updated
					String fieldName = currentData.getFieldName(cdColumnIndex);
					String oldValue = currentData.getValue(cdColumnIndex);
					int rsFieldIndex = rs.getFieldIndex(fieldName);
					if (rsFieldIndex >= 0) {
						// field exists, do update check
						String newValue = rs.getValue(rsFieldIndex);
						// Unchanged values are skipped so the data file only grows for real
						// changes.
						if (!newValue.equals(oldValue)) {
							SdbFileSourceField field = fieldsMap.get(fieldName);
							field.writeData(indexEntry.fileAbsoluteOffset, true, newValue);
						}
					}
				}
			}
			// Next index entry point
			pos++;
		}

		// Return data snapshot to client
		return getDataSnapshot(index);
	}

	// deleteRows() - Marks the master index entries of the rows in the recordset (by SDB id) as deleted
	public synchronized void deleteRows(Recordset rs) throws IOException {
		int rsIdFieldIndex = rs.getFieldIndex(sourceName + "Id");
		int[] ids = new int[rs.getRowCount()];
		for (int i = 0; i < rs.getRowCount(); i++) {
			rs.setRowIndex(i);
			ids[i] = Integer.parseInt(rs.getValue(rsIdFieldIndex));
		}
		MasterIndex index = readMasterIndex(ids);
		try (SeekableByteChannel sbc = Files.newByteChannel(indexFile.toPath(), StandardOpenOption.WRITE)) {
			try (OutputStream fIndexOS = Channels.newOutputStream(sbc)) {
				try (DgcomOutputStream dos = new DgcomOutputStream(fIndexOS)) {
					for (MasterIndexEntry mie : index) {
						// Master index entries are 4 bytes; writing -1 makes readMasterIndex()
						// skip the row, while its field data stays in place.
						sbc.position(mie.fileAbsoluteOffset * 4);
						dos.writeInt32(-1);
					}
				}
			}
		}
	}

	// getDataSnapshot(index) - Gets a Recordset full or filtered (e.g. by rowId), defined by master index object
	public synchronized Recordset getDataSnapshot(MasterIndex masterIndex) throws IOException {
		int columnCount = header.fields.size();
		int rowCount = masterIndex.size();
		String[] columns = new String[columnCount + 1];
		// Column 0 holds the row ids; fields follow in header order starting at column 1.
		String[][] data = new String[columnCount + 1][rowCount];
		columns[0] = sourceName + "Id";
		for (int i = 0; i < rowCount; i++) {
			data[0][i] = String.valueOf(masterIndex.get(i).rowId);
		}
		int columnIndex = 0;
		for (SdbFileSourceField field : header.fields) {
			columnIndex++;
			columns[columnIndex] = field.name;

			// Get field data
			if (rowCount > 0) {
				scanFieldData(masterIndex, field, columnIndex, new ScanItemIntf() {
					@Override
					public void item(int pos, MasterIndexEntry mie, int userIndex, String value) {
						data[userIndex][pos] = value;
					}
				});
			}
		}
		return new StaticRecordset(columns, data, "SDB snapshot " + dgsdbFile.getName() + " at " + DateTime.getDateTimeToString(false));
	}

	// getDataSnapshot(conditions) - Gets filtered Recordset using input "conditions" Recordset
	//		Conditions have "Field", "Op" and "Arg1" columns; only "eq" is evaluated
	public synchronized Recordset getDataSnapshot(Recordset conditions) throws IOException {
		MasterIndex masterIndex = readMasterIndex();
		// Checked before the conditions are read; with no rows the result is an empty snapshot.
		if (masterIndex.isEmpty()) {
			return getDataSnapshot(masterIndex);
		}
		final String[] fieldsInvolved = conditions.getFieldData(conditions.getFieldIndex("Field"));
		final String[] operations = conditions.getFieldData(conditions.getFieldIndex("Op"));
		final String[] values = conditions.getFieldData(conditions.getFieldIndex("Arg1"));

		// Matches from all conditions are merged into one set of ids, so the result is their
		// union.
		final HashSet<Integer> foundRowIds = new HashSet<>();
		
		for (int i = 0; i < fieldsInvolved.length; i++) {
			if (operations[i].equalsIgnoreCase("eq") && fieldsInvolved[i].equalsIgnoreCase(sourceName + "Id")) {
				// enter here on query 'sourceName + Id' direct search
				for (MasterIndexEntry mie : masterIndex) {
					if (String.valueOf(mie.rowId).equalsIgnoreCase(values[i])) {
						foundRowIds.add(mie.rowId);
					}
				}
			} else {
				final SdbFileSourceField field = fieldsMap.get(fieldsInvolved[i]);
				if (field == null) {
					throw new IOException("Field '" + fieldsInvolved[i] + "' not found.");
				}
				if (operations[i].equalsIgnoreCase("eq")) {
					scanFieldData(masterIndex, field, i, new ScanItemIntf() {
						@Override
						public void item(int pos, MasterIndexEntry mie, int userIndex, String value) {
							if (value.equals(values[userIndex])) {
								foundRowIds.add(mie.rowId);
							}
						}
					});
				}
			}
		}
		int[] ids = new int[foundRowIds.size()];
		int idIndex = 0;
		for (Integer value : foundRowIds) {
			ids[idIndex++] = value;
		}
		MasterIndex filteredIndex = readMasterIndex(ids);
		return getDataSnapshot(filteredIndex);
	}

	// scanFieldData() - Scans table data by field
	//		Gets field data for all indexed rows
	//		Allows to implement a filtering strategy over received data
	private void scanFieldData(final MasterIndex index, SdbFileSourceField field, final int userIndex, final ScanItemIntf scanItem) throws IOException {
		try (SeekableByteChannel sbc = Files.newByteChannel(field.dataFile.toPath(), StandardOpenOption.READ)) {
			try (DgcomInputStream disIndex = new DgcomInputStream(new FileInputStream(field.indexFile))) {
				try (DgcomInputStream disData = new DgcomInputStream(Channels.newInputStream(sbc))) {
					long indexPos = 0;
					long indexNPos = 0;
					long dataPos = 0;
					long dataNPos = 0;
					int pos = 0;
					String value = "";
					for (MasterIndexEntry mie : index) {
						// Field index entries are 5 bytes, and row offset N reads the entry at
						// byte N*5, which is where that row's value starts.
						indexNPos = mie.fileAbsoluteOffset * 5;
						// skip() may skip fewer bytes than asked, so it is repeated; indexes are
						// only read forward, which relies on entries being in increasing offset
						// order.
						while (indexPos < indexNPos) {
							indexPos += disIndex.skip(indexNPos - indexPos);
						}
						dataNPos = disIndex.readInt40();
						indexPos += 5;
						value = "";
						
						// The data channel is positioned directly before each read so values can
						// be read in any order.
						sbc.position(dataNPos);
						value = disData.readString();
						dataPos += disData.getLastReadStringByteLen() + 4;
						scanItem.item(pos, mie, userIndex, value);
						pos++;
					}
				}				
			}
		}
	}

	// getDataSnapshot(i, j) - Gets a range of data snapshot
	public synchronized Recordset getDataSnapshot(int from, int to) throws IOException {
		MasterIndex masterIndex = readMasterIndex(from, to);
		return getDataSnapshot(masterIndex);
	}
	
	// getDataSnapshot() - Gets full data snapshot
	public synchronized Recordset getDataSnapshot() throws IOException {
		MasterIndex masterIndex = readMasterIndex();
		return getDataSnapshot(masterIndex);
	}

	// getDataSnapshot(ids[]) - Gets a Recordset with data for requested RowId numbers
	public synchronized Recordset getDataSnapshot(int[] ids) throws IOException {
		MasterIndex masterIndex = readMasterIndex(ids);
		return getDataSnapshot(masterIndex);
	}
	
	// *** Master index structure ***
	private class MasterIndex extends ArrayList<MasterIndexEntry> {
		int emptyEntries = 0;
	}
	
	// *** Master index entry ***
	private class MasterIndexEntry {
		int rowId;
		int fileAbsoluteOffset;
		public MasterIndexEntry(int rowId, int fileAbsoluteOffset) {
			super();
			this.rowId = rowId;
			this.fileAbsoluteOffset = fileAbsoluteOffset;
		}
	}
	
	// ** readMasterIndex() **
	
	private MasterIndex readMasterIndex() throws IOException {
		// from 0 and to Integer.MAX_VALUE accept every live row.
		return readMasterIndex(0, Integer.MAX_VALUE, null);
	}
	
	private MasterIndex readMasterIndex(int[] acceptedIds) throws IOException {
		return readMasterIndex(0, Integer.MAX_VALUE, acceptedIds);
	}
	
	private MasterIndex readMasterIndex(int from, int to) throws IOException {
		return readMasterIndex(from, to, null);
	}
	
	// Reads row ids from the index file until nextRowId is reached; deleted entries (id < 1) are counted and skipped
	private MasterIndex readMasterIndex(int from, int to, int[] acceptedIds) throws IOException {
		if (acceptedIds != null) {
			// Sorted here because binarySearch() below needs sorted input; the caller's array is
			// sorted in place.
			Arrays.sort(acceptedIds);
		}
		MasterIndex list = new MasterIndex();
		try (DgcomInputStream dis = new DgcomInputStream(new FileInputStream(this.indexFile))) {
			int offset = -1;
			while (true) {
				int id = dis.readInt32();
				offset++;
				// Deleted entries hold -1 and still advance the offset so offsets keep matching
				// field index positions.
				if (id < 1) {
					list.emptyEntries++;
					continue;
				}
				// The trailing entry equal to nextRowId marks the end of the rows.
				if (id == this.nextRowId) {
					return list;
				}
				else if (id < from) {
					continue;
				}
				else if (id > to)	{
					// Ids are written in increasing order, so the first id above the range ends
					// the scan.
					return list;
				}
				else if (acceptedIds != null && Arrays.binarySearch(acceptedIds, id) < 0) {
					continue;
				}
				list.add(new MasterIndexEntry(id, offset));
			}
		}
	}
	
	// *** Helper class and methods ***
	
	// ScanItemIntf interface for scanFieldData() callback
	private interface ScanItemIntf {
		void item(int pos, MasterIndexEntry mie, int userIndex, String value);
	}

	// writeRowIds() - Used by inserts to write row ids to the database
	private int writeRowIds(int count) throws IOException {
		
		int currentIndexOffset = 0;
		
		try (ByteArrayOutputStream baos = new ByteArrayOutputStream(count * 4)) {
			DgcomOutputStream byteDos = new DgcomOutputStream(baos);
			for (int i = 0; i < count; i++) {
				byteDos.writeInt32(++nextRowId);
			}
			try (FileOutputStream fos = new FileOutputStream(indexFile, true)) {
				FileChannel fc = fos.getChannel();
				// Offset of the current last entry, which is the old end marker overwritten in
				// meaning by the first new id.
				currentIndexOffset = (int) (fc.position() / 4) - 1;
				try (DgcomOutputStream dos = new DgcomOutputStream(fos)) {
					baos.writeTo(dos);
				}
			}
		}
		return currentIndexOffset;
	}

	// readRowId() - Used to get current RowId from master index at the end of the file (used at constructor to get latest)
	private void readRowId() throws IOException {
		try (DgcomInputStream dis = new DgcomInputStream(new FileInputStream(indexFile))) {
			// The last 4-byte entry of the master index is the next row id.
			dis.skip(indexFile.length() - 4);
			this.nextRowId = dis.readInt32();
		}
	}

	// delete() - Deletes all files of this data source
	public void delete() {
		for (SdbFileSourceField field : this.fieldsMap.values()) {
			field.dataFile.delete();
			field.indexFile.delete();
		}
		this.headerFile.delete();
		this.dgsdbFile.delete();
		this.indexFile.delete();
	}
}
