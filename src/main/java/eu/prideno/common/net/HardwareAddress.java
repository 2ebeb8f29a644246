/*
 * Finds the hardware address of the first suitable network interface and turns it into a
 * GUID-shaped hex string; any error is logged and gives null.
 */
package eu.prideno.common.net;

import eu.prideno.common.logging.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class HardwareAddress {

	/**
	 * Trying to find a network interface and return it's hardware address. Null
	 * if not found.
	 */
	public static byte[] getHardwareAddress() {
		try {
			InetAddress ip = InetAddress.getLocalHost();
			Log.info("Current IP address : " + ip.getHostAddress());
			Log.info("Current host name: " + ip.getHostName());
			Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
			NetworkInterface ni;
			while (nis.hasMoreElements()) {
				ni = nis.nextElement();
				// The first interface in enumeration order that is up, not virtual, loopback or
				// point-to-point, and whose display name lacks "null" and "Virtual" is used.
				if (!ni.isVirtual() && !ni.isLoopback() && !ni.isPointToPoint() && ni.isUp()
						&& ni.getDisplayName() !=null
						&& !ni.getDisplayName().contains("null")
						&& !ni.getDisplayName().contains("Virtual")) {
					byte[] bb = ni.getHardwareAddress();
					Log.info("Selected mac: " + IntStream.generate(ByteBuffer.wrap(bb)::get).limit(bb.length)
							.mapToObj(b -> String.format("%02X", (byte) b)).collect(Collectors.joining()));
					return bb;
				}
			}
		} catch (Exception ex) {
			Log.error(ex);
		}
		return null;
	}

	/**
	 * 
	 * @return A GUID formatted hex string built from the hardware address, null
	 * if no address was found.
	 */
	public static String getHardwareAddressBasedGuid() {
		byte[] mac = getHardwareAddress();
		if (mac == null) {
			return null;
		}

		// A 6-byte address fills bytes 0 to 5 and bytes 6 to 12 stay zero; bytes 13 to 15 are then
		// overwritten with fixed values.
		byte[] guidBytes = new byte[16];
		for (int i = 0; i < guidBytes.length; i++) {
			if (i < mac.length) {
				guidBytes[i] = mac[i];
			} else {
				guidBytes[i] = 0;
			}
		}
		// Fixed trailing bytes
		guidBytes[13] = 52;
		guidBytes[14] = 34;
		guidBytes[15] = 19;

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < guidBytes.length; i++) {
			sb.append(String.format("%02X", guidBytes[i]));
			// Dashes after bytes 5, 7, 9 and 11 give groups of 12, 4, 4, 4 and 8 hex digits; %02X
			// prints a byte unsigned, e.g. -56 as C8.
			if (i == 5 || i == 7 || i == 9 || i == 11) {
				sb.append("-");
			}
		}
		return sb.toString();
	}
}
