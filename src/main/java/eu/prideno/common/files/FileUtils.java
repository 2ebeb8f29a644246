/*
 * File helpers for byte-size formatting, whole-file UTF-8 or raw reads and writes, MD5 digests,
 * temporary file names and recursive deletion. Most reads, writes and deletes run inside
 * RepeatableActionUtils.repeat with its default attempts and pauses. A failure there is retried
 * and ends in a RuntimeException after the last attempt. writeStream and the directory deletions
 * run only once.
 */
package eu.prideno.common.files;

import eu.prideno.common.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;
import java.util.UUID;

public class FileUtils {

	/**
	 * Relative path, so it resolves against the process working directory.
	 */
	private static final File TEMP_DIR = new File("temp"); // + random guid

	/**
	 * Uses binary units of 1024. Long.MIN_VALUE is mapped to Long.MAX_VALUE because Math.abs
	 * cannot negate it, while the printed number still uses the signed bytes. Example: 1536 takes
	 * the KiB branch and prints 1.5 KiB, with the decimal separator of the default locale.
	 */
	public static String humanReadableByteCountBin(long bytes) {
		long b = bytes == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(bytes);
		return b < 1024L ? bytes + " B"
				: b <= 0xfffccccccccccccL >> 40 ? String.format("%.1f KiB", bytes / 0x1p10)
						: b <= 0xfffccccccccccccL >> 30 ? String.format("%.1f MiB", bytes / 0x1p20)
								: b <= 0xfffccccccccccccL >> 20 ? String.format("%.1f GiB", bytes / 0x1p30)
										: b <= 0xfffccccccccccccL >> 10 ? String.format("%.1f TiB", bytes / 0x1p40)
												: b <= 0xfffccccccccccccL ? String.format("%.1f PiB", (bytes >> 10) / 0x1p40)
														: String.format("%.1f EiB", (bytes >> 20) / 0x1p40);
	}

	/**
	 * Uses decimal units of 1000, with the sign added as a separate prefix. Each cutoff is 999_950
	 * because values from 999.95 upward would round to 1000.0, so they move to the next unit.
	 * Example: 1_500_000 fails the kB test, b becomes 1500, and the output is 1.5 MB.
	 */
	public static String humanReadableByteCountSI(long bytes) {
		String s = bytes < 0 ? "-" : "";
		long b = bytes == Long.MIN_VALUE ? Long.MAX_VALUE : Math.abs(bytes);
		return b < 1000L ? bytes + " B"
				: b < 999_950L ? String.format("%s%.1f kB", s, b / 1e3) : (b /= 1000)
						< 999_950L ? String.format("%s%.1f MB", s, b / 1e3) : (b /= 1000)
								< 999_950L ? String.format("%s%.1f GB", s, b / 1e3)
										: (b /= 1000) < 999_950L ? String.format("%s%.1f TB", s, b / 1e3) : (b /= 1000) < 999_950L ? String.format("%s%.1f PB", s, b / 1e3) : String.format("%s%.1f EB", s, b / 1e6);
	}

	/**
	 * Each attempt reopens and truncates the file, so a retry rewrites it from the start.
	 */
	public static void writeString(File file, String string) {
		RepeatableActionUtils.repeat(() -> {
			try (FileOutputStream fos = new FileOutputStream(file)) {
				byte[] data = string.getBytes(StandardCharsets.UTF_8);
				fos.write(data);
			}
		});
	}

	/**
	 * Returns the hex MD5 of exactly the bytes written. A fresh digest for each attempt keeps a
	 * failed attempt from adding to the hash.
	 */
	public static String writeStringGetMD5(File file, String string) {
		return RepeatableActionUtils.repeat(() -> {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			try (FileOutputStream fos = new FileOutputStream(file)) {
				byte[] data = string.getBytes(StandardCharsets.UTF_8);
				fos.write(data);
				md.update(data);
			}
			return StringUtils.bytesToHex(md.digest());
		});
	}

	public static String getMD5(File file) {
		return RepeatableActionUtils.repeat(() -> {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			byte[] buffer = new byte[4096];
			int count;
			try (FileInputStream fis = new FileInputStream(file)) {
				while ((count = fis.read(buffer)) >= 0) {
					md.update(buffer, 0, count);
				}
			}
			return StringUtils.bytesToHex(md.digest());
		});
	}

	public static String readString(File file) {
		return RepeatableActionUtils.repeat(() -> {
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		});
	}

	public static final byte[] EOL = {(byte) '\r', (byte) '\n'};

	/**
	 * Items are joined with CR LF, with none after the last. A null item leaves an empty line, and
	 * any other item is written via toString in UTF-8. An empty list gives an empty file.
	 */
	public static void writeStringList(File file, List<? extends Object> list) {
		RepeatableActionUtils.repeat(() -> {
			try (FileOutputStream fos = new FileOutputStream(file)) {
				boolean first = true;
				for (Object o : list) {
					if (first) {
						first = false;
					} else {
						fos.write(EOL);
					}
					if (o != null) {
						fos.write(o.toString().getBytes(StandardCharsets.UTF_8));
					}
				}
			}
		});
	}

	public static void deleteIfExists(File file) {
		RepeatableActionUtils.repeat(() -> {
			// repeat retries only on exceptions, so a false result from delete is neither retried
			// nor reported.
			if (file.exists()) {
				file.delete();
			}
		});
	}

	/**
	 * Creates the temp directory but only names the file, so the file itself does not yet exist.
	 */
	public static File newTempFile() {
		TEMP_DIR.mkdirs();
		String guid = UUID.randomUUID().toString();
		return new File(TEMP_DIR, guid);
	}

	public static void writeStream(File file, InputStream stream) {
		try {
			try (FileOutputStream fos = new FileOutputStream(file)) {
				StreamUtils.copyStream(stream, fos);
			}
		} catch (Exception ex) {
			throw new RuntimeException("Error while writing to file", ex);
		}
	}

	public static void deleteDirectoryWithContents(File dir) {
		if (!dir.exists()) {
			return;
		}
		// Contents are removed first because File.delete does not remove a non-empty directory. A
		// missing directory returns without doing anything.
		deleteDirectoryContents(dir);
		dir.delete();
	}

	public static void deleteDirectoryContents(File dir) {
		for (File file : dir.listFiles()) {
			if (file.isDirectory()) {
				deleteDirectoryWithContents(file);
			} else {
				file.delete();
			}
		}
	}

	public static void writeBytes(File file, byte[] data) {
		RepeatableActionUtils.repeat(() -> {
			try (FileOutputStream fos = new FileOutputStream(file)) {
				fos.write(data);
			}
		});
	}

	public static byte[] readBytes(File file) {
		return RepeatableActionUtils.repeat(() -> {
			return Files.readAllBytes(file.toPath());
		});
	}

}
