/*
 * Splits a multipart form read from one stream into parts and hands each one, as a MimeElement, to
 * a callback in order. forEach scans lines for a boundary and reads the part's headers with
 * readLine. It then gives the same stream to the element, whose stream stops at the next boundary.
 * After the callback the element is drained, and the boundary line it found becomes the next
 * loop's line.
 */
package eu.prideno.common.mime;

import eu.prideno.common.logging.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.TreeMap;
import java.util.function.Consumer;

public class MimeFormReader implements AutoCloseable {

	final InputStream is;
	private boolean keepOpen;
	private String openingBoundary = null;
	private String closingBoundary = null;

	public static final int MAX_LINE_LENGTH = 1024;

	public MimeFormReader(InputStream is) {
		this(is, null, false);
	}

	public MimeFormReader(InputStream is, boolean keepOpen) {
		this(is, null, keepOpen);
	}

	public MimeFormReader(InputStream is, String boundary) {
		this(is, boundary, false);
	}

	/**
	 * The boundary is given without dashes, and the stored forms add them: boundary "X" gives
	 * "--X" and "--X--".
	 */
	public MimeFormReader(InputStream is, String boundary, boolean keepOpen) {
		this.is = is;
		this.keepOpen = keepOpen;
		// Without a boundary it is taken from the first boundary line of the form
		openingBoundary = boundary == null ? null : "--" + boundary;
		closingBoundary = boundary == null ? null : "--" + boundary + "--";
	}

	public void forEach(Consumer<? super MimeElement> action) throws IOException {
		boolean boundaryAlreadyRead = false;
		String line = null;
		while (true) {

			if (!boundaryAlreadyRead) {
				line = readLine();
			} else {
				boundaryAlreadyRead = false;
			}

			// Lines not starting with "--", such as a preamble, are skipped; end of stream or a
			// line ending in "--", e.g. "--X--", stops the loop.
			if (line == null || line.startsWith("--")) {
				if (line == null || line.endsWith("--")) {
					break;
				}
			} else {
				continue;
			}
			String boundary = line;

			// Handle boundary
			if (openingBoundary == null) {
				openingBoundary = boundary;
				closingBoundary = boundary + "--";
			} else if (!openingBoundary.equals(boundary)) {
				throw new RuntimeException("Unrecognized boundary within the form");
			}

			// Parse headers
			TreeMap<String, String> headers = new TreeMap<>(String::compareToIgnoreCase);
			// Headers go in a case-insensitive map, so "Content-length" matches any casing; the
			// block ends at the first blank line, and lines without ": " are ignored.
			String currentKey = "";
			String lastValue = "";
			do {
				line = readLine().trim();
				if (line.isEmpty()) {
					continue;
				}
				if (Character.isWhitespace(line.charAt(0))) {
					headers.put(currentKey, lastValue + " " + line);
				}
				int sep = line.indexOf(": ");
				if (sep < 0) {
					continue;
				}
				currentKey = line.substring(0, sep);
				lastValue = line.substring(sep + 2, line.length());
				headers.put(currentKey, lastValue);
			} while (!line.isEmpty());

			// Fire event
			MimeElement me = new MimeElement(headers, is, openingBoundary);
			// The element reads from this reader's own stream, so the callback must use the part's
			// stream before the next part is parsed.
			action.accept(me);
			// Make sure we skip the stream
			me.ensureSkipped();
			// Check if returned something to handle
			line = me.getLastLine();
			// The element keeps the boundary line that ended its body, e.g. "--X" or "--X--",
			// which is already consumed, so the next loop uses it instead of reading a line.
			if (line != null) {
				boundaryAlreadyRead = true;
			}
		}
	}
	byte[] lineBuffer = new byte[MAX_LINE_LENGTH];

	String lastLineEnd = "\r\n";

	/**
	 * Reads one byte at a time so no byte past the line end leaves the shared stream; a line
	 * ending in LF loses two bytes, so "--X\r\n" gives "--X"; null only when the stream ends
	 * before any byte.
	 */
	private String readLine() throws IOException {
		int off = 0;
		do {
			if (off >= lineBuffer.length) {
				throw new IOException("Line exceeds " + MAX_LINE_LENGTH + " bytes");
			}
			int read = is.read(lineBuffer, off, 1);
			if (read < 0) {//End of stream
				if (off == 0) {
					return null;
				} else {
					break;
				}
			}
			off += read;
		} while (off == 0 || lineBuffer[off - 1] != '\n');// Read byte by byte up to and including LF
		int skipBytes = 0;
		if (lineBuffer[off - 1] == '\n') {
			skipBytes = 2;
			lastLineEnd = "\r\n";
		} else {// Stream ended without LF
			lastLineEnd = "\n";
		}
		return new String(lineBuffer, 0, off - skipBytes, StandardCharsets.US_ASCII);
	}

	private String readLineData() throws IOException {
		int off = 0;

		do {
			if (off >= lineBuffer.length) {
				throw new IOException("Line exceeds " + MAX_LINE_LENGTH + " bytes");
			}
			int read = is.read(lineBuffer, off, 1);
			if (read < 0) {//End of stream
				if (off == 0) {
					return null;
				} else {
					break;
				}
			}
			off += read;
		} while (off == 0 || lineBuffer[off - 1] != '\n');// Read byte by byte up to and including LF
		int skipBytes = 0;
		if (lineBuffer[off - 1] == '\n') {
			skipBytes = 2;
			lastLineEnd = "\r\n";
		} else {// Stream ended without LF
			lastLineEnd = "\n";
		}
		return new String(lineBuffer, 0, off - skipBytes, StandardCharsets.US_ASCII);
	}

	@Override
	public void close() throws Exception {
		// With keepOpen the caller stays responsible for closing the stream.
		if (!keepOpen) {
			is.close();
		}
	}

	public static void main(String[] args) throws FileNotFoundException {
		MimeFormReader mfr = new MimeFormReader(new FileInputStream("D:\\projects\\sample-repo\\req.txt"));
		try {
			mfr.forEach((me) -> System.out.println(me.getName() + " size: " + me.getLength()));

		} catch (IOException ex) {
			Log.error(ex);
		}
	}

}
