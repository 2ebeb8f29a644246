/*
 * Reads a little-endian binary format from a wrapped stream: fixed-width integers, length-prefixed
 * strings in the chosen charset, whole recordsets built from those, and line-based text.
 * readRecordset reads an int32 header and then a readString call for each header field and cell.
 * Every integer and byte read ends in readBytes, which blocks until the requested count has
 * arrived. readLine keeps detectedCrNl between calls, so the line-ending mode found on one line
 * governs every later one. The plain InputStream methods pass straight through to the wrapped
 * stream.
 */
package eu.prideno.common.files;

import eu.prideno.common.logging.Log;
import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.sdb.RecordsetField;
import eu.prideno.common.sdb.RecordsetFieldType;
import eu.prideno.common.sdb.StaticRecordset;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class DgcomInputStream extends InputStream implements AutoCloseable {

	InputStream inputStream;
	Charset charset;

	/**
	 * When true, readLine logs each line it returns.
	 */
	boolean debugOutLines = false;

	public boolean isDebugOutLines() {
		return debugOutLines;
	}

	public void setDebugOutLines(boolean debugOutLines) {
		this.debugOutLines = debugOutLines;
	}

	public DgcomInputStream(InputStream inputStream, Charset charset) {
		this.inputStream = inputStream;
		this.charset = charset;
	}

	public DgcomInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
		// default is utf-8
		charset = Charset.forName("utf-8");
	}

	@Override
	public void close() throws IOException {
		// Closing this also closes the wrapped stream.
		inputStream.close();
	}

	/**
	 * Once set, only CR ends a line in readLine. It is set when a CR arrives while nothing is
	 * buffered for the line, and it is never cleared.
	 */
	boolean detectedCrNl = false;

	public Recordset readRecordset() throws IOException {
		int versionAndColumnCount = readInt32();
		int version;
		int columnCount;
		// A first value below 65536 is a version-1 column count. A larger value is 65536 plus the
		// version, and the column count follows it. DgcomOutputStream writes 65538, which gives
		// version 2. A negative first value also lands in the version-1 branch and is rejected
		// below as a negative column count.
		if (versionAndColumnCount < 65536) {
			// the first int32 is colCount
			// the next int32 is rowCount
			version = 1;
			columnCount = versionAndColumnCount;
		} else {
			// readInt32 contains version flag
			version = versionAndColumnCount - 65536;
			// next int32 contains the column count
			columnCount = readInt32();
		}
		// read row count
		int rowCount = readInt32();
		if (columnCount < 0 || rowCount < 0) {
			throw new IOException("Invalid recordset dimensions: " + columnCount + " x " + rowCount);
		}
		// The meta string comes before the field headers and may be null.
		String meta = readString();
		List<RecordsetField> fieldList = new ArrayList<>();

		// read header (fields) data
		for (int c = 0; c < columnCount; c++) {
			// if old version detected (1), assume all are string
			String fieldName = readString();
			RecordsetFieldType type = RecordsetFieldType.StringField;
			// Version 2 and above store a type name for each field, which is resolved through
			// RecordsetFieldType.valueOf. Version 1 makes every field a StringField.
			if (version >= 2) {
				String typeAsString = readString();
				type = RecordsetFieldType.valueOf(typeAsString);
			}
			fieldList.add(new RecordsetField(c, fieldName, type));
		}

		// read table data
		List<String[]> rows = new ArrayList<>();
		// With zero columns a row has no cells in the stream, so no rows are read whatever the row
		// count says.
		for (int r = 0; columnCount > 0 && r < rowCount; r++) {
			String[] row = new String[columnCount];
			for (int c = 0; c < columnCount; c++) {
				row[c] = readString();
			}
			rows.add(row);
		}

		RecordsetField[] fields = fieldList.toArray(new RecordsetField[0]);
		// StaticRecordset receives the data column-major, so data[c][r] holds column c of row r,
		// and the rows read above are transposed here.
		String[][] data = new String[columnCount][rowCount];
		for (int r = 0; r < rows.size(); r++) {
			String[] row = rows.get(r);
			for (int c = 0; c < columnCount; c++) {
				data[c][r] = row[c];
			}
		}

		return new StaticRecordset(fields, data, meta);
	}

	/**
	 * Byte length of the last non-null string read. A null string leaves it unchanged.
	 */
	int lastReadStringByteLen = 0;
	/**
	 * Length marker for a null string. It matches DgcomOutputStream.NULL_VALUE_LENGTH.
	 */
	public static final int NULL_VALUE_LENGTH = Integer.MAX_VALUE;

	public String readString() throws IOException {
		int length = readInt32();
		if (length == NULL_VALUE_LENGTH) {
			return null;
		}
		// Any other negative length cannot be a byte count.
		if (length < 0) {
			throw new IOException("Invalid string length: " + length);
		}
		lastReadStringByteLen = length;
		byte[] buffer = readByteArray(lastReadStringByteLen);
		return new String(buffer, charset);
	}

	private byte[] readByteArray(int len) throws IOException {
		final int chunkSize = 8192;
		// Strings up to 8192 bytes are read into an exact-size array. Longer ones are read in
		// 8192-byte pieces, so memory grows only as bytes actually arrive. A huge length on a
		// short stream then fails at end of stream instead of allocating the full length first.
		if (len <= chunkSize) {
			byte[] b = new byte[len];
			readBytes(b, len);
			return b;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = len;
		while (remaining > 0) {
			int n = Math.min(remaining, chunkSize);
			readBytes(chunk, n);
			baos.write(chunk, 0, n);
			remaining -= n;
		}
		return baos.toByteArray();
	}

	public int getLastReadStringByteLen() {
		return lastReadStringByteLen;
	}

	/**
	 * Scratch buffer shared by readInt32, readInt40 and readInt64. Each call overwrites it.
	 */
	byte[] intArr = new byte[8];

	public int readInt32() throws IOException {
		readBytes(intArr, 4);
		int a1 = Byte.toUnsignedInt(intArr[0]);
		int a2 = Byte.toUnsignedInt(intArr[1]);
		int a3 = Byte.toUnsignedInt(intArr[2]);
		int a4 = Byte.toUnsignedInt(intArr[3]);
		// Little-endian: the bytes 02 00 01 00 give 2 + (1 << 16) = 65538. The fourth byte can set
		// the sign bit, so negative results are possible.
		int res = (a4 << 24) | (a3 << 16) | (a2 << 8) | (a1 << 0);
		return res;
	}

	/**
	 * Five unsigned little-endian bytes, so the result runs from 0 to 2^40 - 1 and is never
	 * negative.
	 */
	public long readInt40() throws IOException {
		readBytes(intArr, 5);
		long a1 = Byte.toUnsignedLong(intArr[0]);
		long a2 = Byte.toUnsignedLong(intArr[1]);
		long a3 = Byte.toUnsignedLong(intArr[2]);
		long a4 = Byte.toUnsignedLong(intArr[3]);
		long a5 = Byte.toUnsignedLong(intArr[4]);
		long res = (a5 << 32) | (a4 << 24) | (a3 << 16) | (a2 << 8) | (a1 << 0);
		return res;
	}

	public long readInt64() throws IOException {
		readBytes(intArr, 8);
		long a1 = Byte.toUnsignedLong(intArr[0]);
		long a2 = Byte.toUnsignedLong(intArr[1]);
		long a3 = Byte.toUnsignedLong(intArr[2]);
		long a4 = Byte.toUnsignedLong(intArr[3]);
		long a5 = Byte.toUnsignedLong(intArr[4]);
		long a6 = Byte.toUnsignedLong(intArr[5]);
		long a7 = Byte.toUnsignedLong(intArr[6]);
		long a8 = Byte.toUnsignedLong(intArr[7]);
		long res = (a8 << 56) | (a7 << 48) | (a6 << 40) | (a5 << 32) | (a4 << 24) | (a3 << 16) | (a2 << 8)
				| (a1 << 0);
		return res;
	}

	/**
	 * InputStream.read may return fewer bytes than asked for, so this loops until len bytes fill b
	 * from index 0. End of stream throws an unchecked RuntimeException, not an IOException.
	 */
	public void readBytes(byte[] b, int len) throws IOException {
		int pos = 0;
		int bytesRead;
		while (pos < len) {
			bytesRead = inputStream.read(b, pos, len - pos);
			if (bytesRead < 0) {
				throw new RuntimeException("End of stream reached!");
			}
			pos += bytesRead;
		}
	}

	public String readLine() throws IOException {
		try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
			int lastByte = -1;
			// Reads one byte at a time, and CR and LF bytes are never stored. While nothing is
			// buffered the loop always continues, so leading CR and LF bytes are skipped and an
			// empty line is never returned. After that, CR ends the line, and LF ends it only
			// until detectedCrNl is set. Example with the input "ab\n\rcd\n\r": the first call
			// returns "ab" at the LF. The next call meets CR with an empty buffer, sets the flag,
			// reads "cd" and stops at CR.
			do {
				lastByte = inputStream.read();
				if (lastByte < 0) {
					throw new RuntimeException("End of stream reached!");
				}
				if (lastByte != '\n' && lastByte != '\r') {
					baos.write(lastByte);
				}
				if (!detectedCrNl) {
					if (lastByte == '\r' && baos.size() == 0) {
						detectedCrNl = true;
					}
				}
			} while ((lastByte != '\n' || detectedCrNl) && lastByte != '\r' || baos.size() == 0);
			String res = new String(baos.toByteArray(), charset);

			if (debugOutLines) {
				Log.debug("< " + res.replace("\n\r", ""));
			}

			return res;
		}
	}

	/**
	 * These pass-through reads bypass the record and line logic and leave detectedCrNl untouched.
	 */
	@Override
	public int read() throws IOException {
		return inputStream.read();
	}

	@Override
	public int read(byte[] b) throws IOException {
		return inputStream.read(b);
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		return inputStream.read(b, off, len);
	}

	@Override
	public long skip(long n) throws IOException {
		return inputStream.skip(n);
	}

	@Override
	public int available() throws IOException {
		return inputStream.available();
	}

	@Override
	public synchronized void mark(int readlimit) {
		inputStream.mark(readlimit);
	}

	@Override
	public synchronized void reset() throws IOException {
		inputStream.reset();
	}

	@Override
	public boolean markSupported() {
		return inputStream.markSupported();
	}

}
