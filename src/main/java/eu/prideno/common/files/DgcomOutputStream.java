/*
 * Writes the binary format that DgcomInputStream reads: little-endian integers, length-prefixed
 * strings in the chosen charset, whole recordsets, and text lines ended by LF then CR.
 * writeRecordset builds on writeString, which in turn uses writeInt32 and writeBytes. All the
 * integer writers fill one shared scratch buffer before writing it. The plain OutputStream methods
 * pass straight to the wrapped stream.
 */
package eu.prideno.common.files;

import eu.prideno.common.logging.Log;
import eu.prideno.common.sdb.Recordset;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class DgcomOutputStream extends OutputStream implements AutoCloseable {

	OutputStream outputStream;
	Charset charset;

	boolean debugOutLines = false;

	public boolean isDebugOutLines() {
		return debugOutLines;
	}

	public void setDebugOutLines(boolean debugOutLines) {
		this.debugOutLines = debugOutLines;
	}

	public DgcomOutputStream(OutputStream outputStream, Charset charset) {
		this.outputStream = outputStream;
		this.charset = charset;
	}

	public DgcomOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
		// default is utf-8
		charset = Charset.forName("utf-8");
	}

	@Override
	public void close() throws IOException {
		outputStream.close();
	}

	public void writeBytes(byte[] bytes) throws IOException {
		outputStream.write(bytes);
	}

	public void writeBytes(byte[] bytes, int length) throws IOException {
		outputStream.write(bytes, 0, length);
	}

	/**
	 * Layout: one int32 holding 65536 + version (65538 here), then the column count, row count and
	 * meta string. Each field follows as a name and a type name, then every row's cells in column
	 * order.
	 */
	public void writeRecordset(Recordset rs) throws IOException {
		// version stored as offset to columnCount flag
		int version = 2;
		int VposShift = 65536;
		// write version as Int32
		writeInt32(VposShift + version);
		int cc = rs.getFieldCount();
		int rc = rs.getRowCount();
		// write columnCount as Int32
		writeInt32(cc);
		// write rowCount as Int32
		writeInt32(rc);
		// write meta as string
		writeString(rs.getMeta());

		// write fieldName and fieldType
		for (int c = 0; c < cc; c++) {
			// write fieldName as string
			writeString(rs.getField(c).getName());
			// write type as string
			writeString(rs.getField(c).getFieldType().name());
		}

		// write data
		rs.first();
		// if rc == 0 loop will be skipped
		for (int r = 0; r < rc; r++) {
			// Cells come from the recordset's current row via getValue. first() resets the cursor
			// and next() advances it after each row, so this call moves the recordset's position.
			for (int c = 0; c < cc; c++) {
				writeString(rs.getValue(c));
			}
			rs.next();
		}
	}

	/**
	 * Returns the number of bytes written: 4 for null, since only the NULL_VALUE_LENGTH marker
	 * goes out, otherwise 4 plus the encoded length. For example, "abc" in UTF-8 gives 7.
	 */
	public int writeString(String str) throws IOException {
		if (str == null) {
			writeInt32(NULL_VALUE_LENGTH);
			return 4;
		}
		byte[] buffer = str.getBytes(charset);
		writeInt32(buffer.length);
		writeBytes(buffer);
		return 4 + buffer.length;
	}

	byte[] intArr = new byte[8];

	/**
	 * Least significant byte first, so 65538 is written as 02 00 01 00. Each byte is masked, so
	 * negative values keep their two's-complement bytes.
	 */
	public void writeInt32(int value) throws IOException {
		intArr[0] = (byte) (value & 0xFF);
		value >>= 8;
		intArr[1] = (byte) (value & 0xFF);
		value >>= 8;
		intArr[2] = (byte) (value & 0xFF);
		value >>= 8;
		intArr[3] = (byte) (value & 0xFF);
		writeBytes(intArr, 4);
	}

	/**
	 * Only the low five bytes are written and higher bits are dropped, so the reader gets the
	 * value modulo 2^40.
	 */
	public void writeInt40(long value) throws IOException {
		intArr[0] = (byte) (value & 0xFF);
		value >>= 8;
		intArr[1] = (byte) (value & 0xFF);
		value >>= 8;
		intArr[2] = (byte) (value & 0xFF);
		value >>= 8;
		intArr[3] = (byte) (value & 0xFF);
		value >>= 8;
		intArr[4] = (byte) (value & 0xFF);
		writeBytes(intArr, 5);
	}

	public void writeInt64(long value) throws IOException {
		intArr[0] = (byte) (value & 0xFF);
		value >>= 8;
		intArr[1] = (byte) (value & 0xFF);
		value >>= 8;
		intArr[2] = (byte) (value & 0xFF);
		value >>= 8;
		intArr[3] = (byte) (value & 0xFF);
		value >>= 8;
		intArr[4] = (byte) (value & 0xFF);
		value >>= 8;
		intArr[5] = (byte) (value & 0xFF);
		value >>= 8;
		intArr[6] = (byte) (value & 0xFF);
		value >>= 8;
		intArr[7] = (byte) (value & 0xFF);
		writeBytes(intArr, 8);
	}

	public void writeLine(String string) throws IOException {
		// CR and LF inside the text are removed so each call produces exactly one line for the
		// reader. The line ending written is LF followed by CR.
		String res = string.replace("\n", "").replace("\r", "");
		if (debugOutLines) {
			Log.debug("> " + res);
		}
		outputStream.write((res + "\n\r").getBytes(charset));
	}

	@Override
	public void write(int b) throws IOException {
		outputStream.write(b);
	}

	@Override
	public void write(byte[] b) throws IOException {
		outputStream.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		outputStream.write(b, off, len);
	}

	@Override
	public void flush() throws IOException {
		outputStream.flush();
	}
	
	/**
	 * Length marker for a null string, equal to DgcomInputStream.NULL_VALUE_LENGTH.
	 */
	public static final int NULL_VALUE_LENGTH = Integer.MAX_VALUE;

}
