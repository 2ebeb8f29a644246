/*
 * Moves one stream of bytes over a TCP socket between a sender and a receiver, in several
 * connection patterns: a client pushes to a listening receiver (send and recv), a listening server
 * hands data to a connecting client (serve and get), and request-style exchanges where the client
 * first writes a mode string and waits for "ok" (upload, download, sendForId, getById). Every
 * pattern ends in sendSingleToSocket on one side and recvSingleFromSocket on the other. Those two
 * first run a mutual check: each side sends a random number and the MD5 of the shared key plus
 * that number, with the sender going first. The sender then writes protocol version 2, a 48-bit
 * length, the transfer-type tag and the name, followed by the raw or zip-wrapped bytes. Overloads
 * that take a File open it, pass its length and base name, and close it afterwards.
 */
package eu.prideno.common.net.files;

import eu.prideno.common.net.SocketIO;
import eu.prideno.common.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.SecureRandom;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileTransfer {
	/**
	 * Prefixed to each random secret before hashing; both ends must hold the same value or the
	 * hash check fails with "Authentication failure".
	 */
	public static final String DGFT_SHARED_KEY = "SHARED_KEY_PLACEHOLDER";
	
	public static void send(FileTransferType ftt, File file, String host, int port) throws IOException {
		send(ftt, file, host, port, null);
	}
	
	public static void send(FileTransferType ftt, File file, String host, int port, ProgressIndicator progressIndicator) throws IOException {
		try (FileInputStream fis = new FileInputStream(file)) {
			send(ftt, fis, file.length(), file.getName(), host, port, progressIndicator);
		}
	}
	
	/**
	 * Client side of the push pattern: it writes "send" because recv rejects any other opening
	 * string, then streams the data.
	 */
	public static void send(FileTransferType ftt, InputStream is, long length, String name, String host, int port, ProgressIndicator progressIndicator) throws IOException {
		try (Socket socket = new Socket(host, port);
				SocketIO io = new SocketIO(socket) ) {
			io.writeString("send");
			
			sendSingleToSocket(ftt, io, length, name, progressIndicator, is, null);
		}
	}
	
	/**
	 * Accepts exactly one connection and closes the server socket afterwards. With no output
	 * stream, the data lands in a file named by the sender, relative to the working directory.
	 */
	public static File recv(int port, ProgressIndicator progressIndicator, NameListener nameListener) throws IOException {
		try (ServerSocket server = new ServerSocket(port) ) {
			try (Socket socket = server.accept() ) {
				try (SocketIO io = new SocketIO(socket) ) {
					switch (io.readString() ) {
						case "send":
							return recvSingleFromSocket(io, progressIndicator, nameListener);
						default:
							throw new IOException("Connection failure");
					}
				}
			}
		}
	}
	
	/**
	 * Mirror of serve: connects out and expects the serving side to open with "send".
	 */
	public static File get(String host, int port, ProgressIndicator progressIndicator, NameListener nameListener) throws IOException {
		try (Socket socket = new Socket(host, port) ) {
			try (SocketIO io = new SocketIO(socket) ) {
				switch (io.readString() ) {
					case "send":
						return recvSingleFromSocket(io, progressIndicator, nameListener);
					default:
						throw new IOException("Connection failure");
				}
			}
		}
	}
	
	public static void serve(FileTransferType ftt, File file, int port) throws IOException {
		serve(ftt, file, port, null);
	}
	
	public static void serve(FileTransferType ftt, File file, int port, ProgressIndicator progressIndicator) throws IOException {
		try (FileInputStream fis = new FileInputStream(file)) {
			serve(ftt, fis, file.length(), file.getName(), port, progressIndicator);
		}
	}
	
	/**
	 * Blocks in accept until one client connects, then writes the "send" marker that get checks
	 * for and sends the data.
	 */
	public static void serve(FileTransferType ftt, InputStream fis, long length, String name, int port, ProgressIndicator progressIndicator) throws IOException {
		try (ServerSocket server = new ServerSocket(port) ) {
			try (Socket socket = server.accept() ) {
				try(SocketIO io = new SocketIO(socket)) {
					io.writeString("send");
					sendSingleToSocket(ftt, io, length, name, progressIndicator, fis, null);
				}
			}
		}
	}
	
	public static void upload(FileTransferType ftt, File file, String host, int port, String[] args) throws IOException {
		upload(ftt, file, host, port, args, null);
		
	}
	
	public static void upload(FileTransferType ftt, File file, String host, int port, String[] args, ProgressIndicator progressIndicator) throws IOException {
		try (FileInputStream fis = new FileInputStream(file)) {
			upload(ftt, fis, file.length(), file.getName(), host, port, args, progressIndicator);
		}
	}
	
	/**
	 * The request is "upload", an argument count, each argument, then one reply string. A null
	 * args array is sent as a count of 0. Any reply other than "ok" becomes an IOException
	 * carrying the server's text, so data is sent only after "ok".
	 */
	public static void upload(FileTransferType ftt, InputStream is, long length, String name, String host, int port, String[] args, ProgressIndicator progressIndicator) throws IOException {
		try (Socket socket = new Socket(host, port);
				SocketIO io = new SocketIO(socket) ) {
			io.writeString("upload");  // request "upload" mode
			// write arguments
			{
				int argsCount = 0;
				if (args != null) {
					argsCount = args.length;
				}
				io.writeInt(argsCount);
				for (int a = 0; a < argsCount; a++) {
					io.writeString(args[a]);
				}
			}
			// read result
			{
				String result = io.readString();
				if (!result.equals("ok")) {
					throw new IOException("Server: " + result);
				}
			}
			sendSingleToSocket(ftt, io, length, name, progressIndicator, is, null);
		}
	}
	
	// receive data from the specified address and port
	public static void download(File file, String host, int port, String[] args) throws IOException {
		download(file, host, port, args, null);
	}
	
	// receive data from the specified address and port
	public static void download(File file, String host, int port, String[] args, ProgressIndicator progressIndicator) throws IOException {
		try (FileOutputStream fos = new FileOutputStream(file)) {
			download(fos, host, port, args, progressIndicator);
		}
	}
	
	/**
	 * Uses the same request framing as upload but with "download", and receives into the given
	 * stream, so the sender's name is never used as a path.
	 */
	public static void download(OutputStream os, String host, int port, String[] args, ProgressIndicator progressIndicator) throws IOException {
		try (Socket socket = new Socket(host, port);
				SocketIO io = new SocketIO(socket) ) {
			io.writeString("download"); // request "download" mode
			// write arguments
			{
				int argsCount = 0;
				if (args != null) {
					argsCount = args.length;
				}
				io.writeInt(argsCount);
				for (int a = 0; a < argsCount; a++) {
					io.writeString(args[a]);
				}
			}
			// read result
			{
				String result = io.readString();
				if (!result.equals("ok")) {
					throw new IOException("Server: " + result);
				}
			}
			recvSingleFromSocket(io, os, progressIndicator);
		}
	}
	
	public static String sendForId(FileTransferType ftt, File file, String host, int port, IdListener idListener) throws IOException {
		return sendForId(ftt, file, host, port, null, idListener);
	}
	
	public static String sendForId(FileTransferType ftt, File file, String host, int port, ProgressIndicator progressIndicator, IdListener idListener) throws IOException {
		try (FileInputStream fis = new FileInputStream(file)) {
			return sendForId(ftt, fis, file.length(), file.getName(), host, port, progressIndicator, idListener);
		}
	}
	
	/**
	 * The server answers "ok" and then an id before any data. The listener hears the id before the
	 * transfer starts, and the same id is returned once sending finishes.
	 */
	public static String sendForId(FileTransferType ftt, InputStream is, long length, String name, String host, int port, ProgressIndicator progressIndicator, IdListener idListener) throws IOException {
		try (Socket socket = new Socket(host, port);
				SocketIO io = new SocketIO(socket)) {
			io.writeString("send+id"); // request "send+id" mode
			// read result
			{
				String result = io.readString();
				if (!result.equals("ok")) {
					throw new IOException("Server: " + result);
				}
			}
			// get the ID
			{
				String id = io.readString();
				if (idListener != null) {
					idListener.idObtained(id);
				}
				sendSingleToSocket(ftt, io, length, name, progressIndicator, is, null);
				return id;
			}
		}
	}
	
	/**
	 * clear selects "get+id" rather than "peek+id", and the id follows the mode string. The
	 * closing "ok" is written only after the whole file has arrived, so the server learns that the
	 * transfer completed.
	 */
	public static File getById(String host, int port, String id, ProgressIndicator progressIndicator, NameListener nameListener, boolean clear) throws IOException {
		try (Socket socket = new Socket(host, port);
				SocketIO io = new SocketIO(socket)) {
			io.writeString(clear ? "get+id" : "peek+id"); // request "get+id" or "peek+id" mode
			io.writeString(id);
			// read result
			{
				String result = io.readString();
				if (!result.equals("ok")) {
					throw new IOException("Server: " + result);
				}
			}
			// get the file
			File file = recvSingleFromSocket(io, progressIndicator, nameListener);
			io.writeString("ok"); // acknowledge receipt
			return file;
		}
	}
	
	public static File recvSingleFromSocket(SocketIO io) throws IOException {
		return recvSingleFromSocket(io, null, null, null);
	}
	
	public static File recvSingleFromSocket(SocketIO io, ProgressIndicator progressIndicator) throws IOException {
		return recvSingleFromSocket(io, null, progressIndicator, null);
	}
	
	public static File recvSingleFromSocket(SocketIO io, ProgressIndicator progressIndicator, NameListener nameListener) throws IOException {
		return recvSingleFromSocket(io, null, progressIndicator, nameListener);
	}
	
	public static File recvSingleFromSocket(SocketIO io, OutputStream os) throws IOException {
		return recvSingleFromSocket(io, os, null, null);
	}
	
	public static File recvSingleFromSocket(SocketIO io, OutputStream os, ProgressIndicator progressIndicator) throws IOException {
		return recvSingleFromSocket(io, os, progressIndicator, null);
	}
	
	/**
	 * Receiving half; its reads must mirror the writes of sendSingleToSocket step for step. When
	 * os is null, the data goes to a new file at the sender-given name, which must resolve inside
	 * the working directory and must not exist yet. The returned File is built from that name even
	 * when os is given. A caller's os is left open; a file stream opened here is closed in the
	 * finally block.
	 */
	public static File recvSingleFromSocket(SocketIO io, OutputStream os, ProgressIndicator progressIndicator, NameListener nameListener) throws IOException {
		// authenticate
		{
			// create own secret and its MD5 hash
			Random random = new SecureRandom();
			String ownSecret = Long.toString(random.nextLong());
			String ownSecretHash = StringUtils.calculateMD5(DGFT_SHARED_KEY + ownSecret);
			// read sender's secret and hash
			String theirSecret = io.readString();
			// The receiver reads first and answers only after the sender's hash matches, so a
			// sender with a different key gets no secret back.
			String theirSecretHash = io.readString();
			// check sender's hash
			if (!theirSecretHash.equals(StringUtils.calculateMD5(DGFT_SHARED_KEY + theirSecret) ) ) {
				throw new IOException("Authentication failure");
			}
			// send own secret and hash
			io.writeString(ownSecret);
			io.writeString(ownSecretHash);
		}
		
		// read file-transfer protocol version
		int version = io.readInt16();
		// Versions 1 and 2 are accepted. Version 1 carries no type tag, so its data is treated as
		// Normal; the sender in this class always writes 2.
		if ( (version <= 0) || (version > 2) ) {
			throw new IOException("Unsupported file-transfer protocol version: " + version);
		}
		
		long length = 0;
		FileTransferType ftt = FileTransferType.Normal;
		String name = null;
		
		// read length
		length = io.readInt48();
		if (version >= 2) {
			// read file-transfer type
			String fttName = io.readString(256); // max of 256 bytes for the tag name
			// getByTag maps an unknown tag to Normal rather than failing.
			ftt = FileTransferType.getByTag(fttName);
		} else {
			ftt = FileTransferType.Normal;
		}
		// read name
		name = io.readString(4096); // max of 4096 bytes
		
		File file = new File(name);
		
		// notify listener
		if (nameListener != null) {
			nameListener.nameObtained(name);
		}
		
		long pos = 0;
		// prepare buffer
		final int bufferSize = 65536;
		byte[] buffer = new byte[bufferSize];
		final OutputStream nos;
		if (os == null) {
			// Example: with working directory /w, the name "a/b.txt" resolves to /w/a/b.txt and
			// passes, while "../x" resolves to /x and is rejected. Appending the separator stops a
			// sibling such as /w2/x from matching the prefix /w.
			if (!file.getCanonicalPath().startsWith(new File("").getCanonicalPath() + File.separator) ) {
				throw new IOException("File " + name + " is outside the working directory");
			}
			if (file.exists() ) {
				throw new IOException("File " + name + " already exists");
			}
			nos = new FileOutputStream(file);
		} else {
			nos = os;
		}
		try {
			switch (ftt) {
				case Zip:
					writeToStreamZip(pos, length, progressIndicator, bufferSize, io, buffer, nos);
					break;
				case Normal:
					writeToStreamNormal(pos, length, progressIndicator, bufferSize, io, buffer, nos);
					break;
				default:
					throw new IOException("Unsupported file-transfer type");
			}
			// The loops report the position before each chunk, so their last report is below
			// length; this call marks completion as (length, length).
			if (progressIndicator != null) {
				progressIndicator.position(length, length);
			}
		} finally {
			if (os == null) {
				nos.close();
			}
		}
		return file;
	}

	/**
	 * Copies length raw bytes from the socket in requests of at most bufferSize. For example,
	 * 150000 bytes are requested as 65536, 65536 and 18928. A read may return fewer bytes, and the
	 * loop then asks again for the rest. pos arrives as 0.
	 */
	private static void writeToStreamNormal(long pos, long length, ProgressIndicator progressIndicator, final int bufferSize, SocketIO io, byte[] buffer, final OutputStream nos) throws IOException {
		int read;
		while (pos < length) {
			// progress
			if (progressIndicator != null) {
				progressIndicator.position(pos, length);
			}
			// figure out how much to read
			long toRead = (length - pos);
			if (toRead > bufferSize) {
				toRead = bufferSize;
			}
			read = io.inputStream.read(buffer, 0, (int) toRead);
			// write to the output stream
			nos.write(buffer, 0, read);
			// update passed
			pos += read;
		}
	}

	/**
	 * Unwraps the first zip entry and copies its decompressed bytes until length is reached or the
	 * entry ends. pos counts uncompressed bytes, which is what the sender's length measures.
	 */
	private static void writeToStreamZip(long pos, long length, ProgressIndicator progressIndicator, final int bufferSize, SocketIO io, byte[] buffer, final OutputStream nos) throws IOException {
		try (ZipInputStream zis = new ZipInputStream(io.inputStream) ) {
			zis.getNextEntry();
			int read;
			while (pos < length) {
				// progress
				if (progressIndicator != null) {
					progressIndicator.position(pos, length);
				}
				// read
				read = zis.read(buffer, 0, bufferSize);
				if (read < 0) {
					break;
				}
				// write to the output stream
				nos.write(buffer, 0, read);
				// update passed
				pos += read;
			}
			// the sender still writes the zip's trailer: read it to the end before the socket closes
			io.inputStream.transferTo(OutputStream.nullOutputStream());
		}
	}
	
	/**
	 * The name defaults to "file" when none is given.
	 */
	public static void sendSingleToSocket(FileTransferType ftt, SocketIO io, InputStream is, long length) throws IOException {
		sendSingleToSocket(ftt, io, length, "file", null, is, null);
	}
	
	public static void sendSingleToSocket(FileTransferType ftt, SocketIO io, File file) throws IOException {
		try (FileInputStream fis = new FileInputStream(file)) {
			sendSingleToSocket(ftt, io, file.length(), file.getName(), null, fis, null);
		}
	}
	
	public static void sendSingleToSocket(FileTransferType ftt, SocketIO io, File file, ProgressIndicator progressIndicator) throws IOException {
		try (FileInputStream fis = new FileInputStream(file)) {
			sendSingleToSocket(ftt, io, file.length(), file.getName(), progressIndicator, fis, null);
		}
	}
	
	public static void sendSingleToSocket(FileTransferType ftt, SocketIO io, InputStream is, long length, String name) throws IOException {
		sendSingleToSocket(ftt, io, length, name, null, is, null);
	}
	
	/**
	 * The header always announces version 2, so the receiver reads the type tag. readLimiter may
	 * be null, which means no throttling.
	 */
	public static void sendSingleToSocket(FileTransferType ftt, SocketIO io, long length, String name, ProgressIndicator progressIndicator, InputStream is, ReadLimiter readLimiter) throws IOException {
		// authenticate
		{
			// create own secret and its MD5 hash
			Random random = new SecureRandom();
			String ownSecret = Long.toString(random.nextLong());
			String ownSecretHash = StringUtils.calculateMD5(DGFT_SHARED_KEY + ownSecret);
			// send secret and hash
			io.writeString(ownSecret);
			// The sender speaks first and then checks the receiver's reply, so each side proves to
			// the other that it holds the same key.
			io.writeString(ownSecretHash);
			// read receiver's secret and hash
			String theirSecret = io.readString();
			String theirSecretHash = io.readString();
			// check receiver's hash
			if (!theirSecretHash.equals(StringUtils.calculateMD5(DGFT_SHARED_KEY + theirSecret) ) ) {
				throw new IOException("Authentication failure");
			}
		}
		
		// send file-transfer protocol version
		io.writeInt16(2);
		// send length
		io.writeInt48(length);
		// send file-transfer type
		io.writeString(ftt.getTag());
		// send file name
		io.writeString(name);
		
		// send the data based on its type
		switch (ftt) {
			case Normal:
				sendSingleToSocketNormal(io, length, name, progressIndicator, readLimiter, is);
				break;
			case Zip:
				sendSingleToSocketZip(io, length, name, progressIndicator, readLimiter, is);
				break;
			default:
				throw new IOException("Unknown transfer type");
		}
	}
	
	/**
	 * The receiver reads exactly length bytes, so is must supply at least that many.
	 */
	private static void sendSingleToSocketNormal(SocketIO io, long length, String name, ProgressIndicator progressIndicator, ReadLimiter readLimiter, InputStream is) throws IOException {
		// prepare buffer
		final int bufferSize = 65536;
		byte[] buffer = new byte[bufferSize];
		
		// write raw data
		long pos = 0;
		int read;
		long limit = 0;
		while (pos < length) {
			// update progress indicator
			if (progressIndicator != null) {
				progressIndicator.position(pos, length);
			}
			// figure out how much to read
			long toRead = (length - pos);
			if (toRead > bufferSize) {
				toRead = bufferSize;
			}
			
			// limit the write speed
			if (readLimiter != null) {
				// get limit
				limit = readLimiter.getReadLimit();
				// wait until the limit covers this chunk
				while (limit < (pos + toRead) ) {
					// The limit is a running total of bytes allowed so far, not a rate, and it is
					// polled once a second. Example: with pos 65536 and a full chunk of 65536, the
					// loop waits until the limit reaches 131072.
					sleepWaitingForNewLimit();
					limit = readLimiter.getReadLimit();
				}
			}
			
			// read
			read = is.read(buffer, 0, (int) toRead);
			// write
			io.outputStream.write(buffer, 0, read);
			// update passed
			pos += read;
		}
	}

	/**
	 * Same loop as the raw sender, but the bytes go into one zip entry named "content", and length
	 * and the limiter count uncompressed bytes. Closing zos writes the zip trailer and closes the
	 * socket's output stream; the receiver drains that trailer.
	 */
	private static void sendSingleToSocketZip(SocketIO io, long length, String name, ProgressIndicator progressIndicator, ReadLimiter readLimiter, InputStream is) throws IOException {
		// prepare buffer
		final int bufferSize = 65536;
		byte[] buffer = new byte[bufferSize];
		
		long pos = 0;
		long limit = 0;
		try (ZipOutputStream zos = new ZipOutputStream(io.outputStream) ) {
			// put entry
			zos.putNextEntry(new ZipEntry("content"));
			// write to the zip stream
			int read;
			while (pos < length) {
				// update progress
				if (progressIndicator != null) {
					progressIndicator.position(pos, length);
				}
				// figure out how much to read
				long toRead = (length - pos);
				if (toRead > bufferSize) {
					toRead = bufferSize;
				}
				
				// limit the write speed
				if (readLimiter != null) {
					// get limit
					limit = readLimiter.getReadLimit();
					// wait until the limit covers this chunk
					while (limit < (pos + toRead) ) {
						sleepWaitingForNewLimit();
						limit = readLimiter.getReadLimit();
					}
				}
				
				// read
				read = is.read(buffer, 0, (int) toRead);
				// write
				zos.write(buffer, 0, read);
				// update passed
				pos += read;
			}
			// close entry
			zos.closeEntry();
		}
	}

	/**
	 * An interrupt during the one-second wait becomes an IOException, which aborts the transfer.
	 */
	private static void sleepWaitingForNewLimit() throws IOException {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException ex) {
			throw new IOException("Interrupted", ex);
		}
	}
}
