package eu.prideno.common.mime;

import eu.prideno.common.files.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * One part of a multipart form: its headers, the name and file name taken from
 * Content-Disposition, the type from Content-Type, and a stream that ends where the part's body
 * ends.
 */
public class MimeElement {

	private final Map<String, String> headers;
	private String name;
	private String fileName = null;
	private String type = "text/plain";
	private long length = -1;
	private InputStream stream = null;
	private String boundary;
	private String lastLine = null;

	private MimeElement(Map<String, String> headers) {
		this.headers = headers;
		String disp = headers.get("Content-Disposition");
		// Parts are split on semicolons, so a quoted value that itself contains a semicolon is cut
		// in two.
		String[] headerParts = disp.split(";\\s*");

		// The type is the part's own Content-Type; without one it stays "text/plain" below.
		type = headers.get("Content-Type");

		for (int i = 1; i < headerParts.length; i++) {
			String hp = headerParts[i];
			int esIndex = hp.indexOf("=");
			String key, value;
			if (esIndex < 0) {
				key = hp;
				value = null;
			} else {
				key = hp.substring(0, esIndex).trim();
				value = hp.substring(esIndex + 1, hp.length()).trim();
			}
			// Only one pair of surrounding double quotes is stripped; inner escapes are left as
			// they are.
			if (value != null && value.startsWith("\"") && value.endsWith("\"") && value.length() >= 2) {
				value = value.substring(1, value.length() - 1);
			}
			if ("name".equalsIgnoreCase(key)) {
				name = value;
			} else if ("filename".equalsIgnoreCase(key)) {
				fileName = value;
			}
		}

		// A part with only a filename is named after the file; with neither, it gets the name
		// "unnamed".
		if ((name == null || name.isEmpty()) //
				&& fileName != null && !fileName.isEmpty()) {
			name = fileName;
		}

		if (name == null || name.isEmpty()) {
			name = "unnamed";
		}

		if (type == null || type.isEmpty()) {
			type = "text/plain";
		}
	}

	public MimeElement(Map<String, String> headers, InputStream stream, String boundary) {
		this(headers);
		// Header lookup is case-insensitive only if the map given is, as the TreeMap built by
		// MimeFormReader is.
		if (headers.get("Content-length") == null) {// No length given: read up to the next boundary
			this.stream = new BoundarySeekingInputStream(stream, boundary);
		} else {
			try {
				// A length that does not parse as a long is rejected outright instead of falling
				// back to boundary seeking.
				length = Long.parseLong(headers.get("Content-length"));
			} catch (Exception ex) {
				throw new UnsupportedOperationException("Body parts with malformed length are not supported yet");
			}
			this.stream = new LimitedInputStream(length, stream);
		}

		this.boundary = boundary;
	}

	public String getName() {
		return name;
	}

	public long getLength() {
		return length;
	}

	/**
	 * Closing drains the rest of this part's body so the shared stream is left at the next
	 * boundary; the shared stream itself stays open.
	 */
	void ensureSkipped() throws IOException {
		stream.close();
	}

	public boolean isFile() {
		// True whenever a filename attribute was present, even an empty one.
		return fileName != null;
	}

	public String getContent() throws IOException {
		return StreamUtils.readToString(stream, Integer.MAX_VALUE);
	}

	public String getLastLine() {
		return lastLine;
	}

	/**
	 * Hands out at most limit bytes of the underlying stream; close skips whatever the caller left
	 * unread.
	 */
	class LimitedInputStream extends InputStream {

		final long limit;
		final InputStream inputStream;
		long position = 0;

		public LimitedInputStream(long limit, InputStream inputStream) {
			this.limit = limit;
			this.inputStream = inputStream;
		}

		@Override
		public int read() throws IOException {
			if (position >= limit) {
				return -1;
			}
			position++;
			return inputStream.read();
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (position >= limit) {
				return -1;
			}
			final long maxRead = limit - position;
			if (len > maxRead) {
				if (maxRead > Integer.MAX_VALUE) {
					len = Integer.MAX_VALUE;
				} else {
					len = (int) maxRead;
				}
			}
			int r = inputStream.read(b, off, len);
			// A -1 from the underlying stream is added to position as it is.
			position += r;
			return r;
		}

		@Override
		public void close() throws IOException {
			while (position < limit) {
				// skip may move fewer bytes than asked, so it is repeated; where it moves none, one
				// byte is read to tell the end of the stream.
				long skipped = inputStream.skip(limit - position);
				if (skipped <= 0 && inputStream.read() < 0) {
					break;
				}
				position += Math.max(skipped, 1);
			}
		}
	}

	/**
	 * Yields bytes until CR LF followed by the boundary appears; those bytes and the rest of the
	 * boundary line are never returned.
	 */
	class BoundarySeekingInputStream extends InputStream {

		private int readAhead;
		private final byte[] readAheadBuffer;
		private final byte[] readAheadExpectation;
		private int readToGiveBack = 0;
		private int readGaveBack = 0;
		private final String boundary;
		private final InputStream inputStream;
		private int position = 0;
		private boolean closed = false;
		private boolean lookAgain = false;

		public BoundarySeekingInputStream(InputStream inputStream, String boundary) {
			this.inputStream = inputStream;
			this.boundary = boundary;
			// Sized for CR LF, the boundary, two dashes and CR, though only CR LF plus the
			// boundary is matched.
			readAheadBuffer = new byte[boundary.length() + 6];//Buffer for: CR LF - BOUNDARY - - CR 
			readAheadExpectation = ("\r\n" + boundary).getBytes(StandardCharsets.US_ASCII);
		}

		@Override
		public int read() throws IOException {
			if (closed) {
				return -1;
			}
			if (readToGiveBack > readGaveBack) {
				// Bytes read ahead during a failed match are handed back one at a time before
				// reading resumes.
				int b = Byte.toUnsignedInt(readAheadBuffer[readGaveBack++]);
				if (readGaveBack >= readToGiveBack) {
					readToGiveBack = 0;// We are done giving back, all read
					readGaveBack = 0;
				}
				position++;
				return b;
			}
			for (int i = 0; i < readAheadExpectation.length; i++) {
				int b;
				if (lookAgain) {
					b = Byte.toUnsignedInt(readAheadBuffer[readAhead - 1]);
					lookAgain = false;
				} else {
					b = inputStream.read();//MIGHT BLOCK!
				}
				if (b < 0) {
					closed = true;
					return -1;
				}
				readAhead = i + 1;
				readAheadBuffer[i] = (byte) b;
				if (b != readAheadExpectation[i]) {
					readToGiveBack = readAhead - 1;
					// For example, with CR LF "--b" expected and input CR CR LF, the second CR
					// mismatches at index 1 but is re-tested as index 0, so the boundary that
					// follows is still found.
					lookAgain = i > 0;// The mismatching byte is checked again as a possible start of the boundary
					readGaveBack = 1;
					position++;
					// The first buffered byte is returned now; the rest, up to the mismatch,
					// follow from the give-back branch.
					return Byte.toUnsignedInt(readAheadBuffer[0]);
				}
			}
			closed = true;
			StringBuilder sb = new StringBuilder();
			// The matched boundary without the leading CR LF; the loop below appends only dashes,
			// so "--b--" marks the closing boundary.
			sb.append(new String(readAheadBuffer, 2, readAhead - 2));//append after CR LF
			int b;
			do {
				b = inputStream.read();
				if (b == '-') {
					sb.append('-');
				}
			} while (b != '\n' && b >= 0);
			// MimeFormReader takes this line as the boundary just read instead of reading another
			// line.
			MimeElement.this.lastLine = sb.toString();
			return -1;// After readAheadExpectation we have the rest, which we do not need
		}

		@Override
		public void close() throws IOException {
			while (!closed) {
				read();
			}
		}

	}

	public InputStream getStream() {
		return stream;
	}

	public String getFileName() {
		return fileName;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public String getType() {
		return type;
	}
	
	public static void main(String[] args) {
		int x=200;
		byte b=(byte)x;
		
		System.out.println(x);
		System.out.println(b);
	}
}
