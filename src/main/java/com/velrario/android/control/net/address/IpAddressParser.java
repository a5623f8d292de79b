package com.velrario.android.control.net.address;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Reads a dotted IPv4 address; no name lookup.
 */
public class IpAddressParser {

	/** The address, null when the text is no dotted IPv4 address. */
	public static InetAddress parse(String text) {
		if (text == null) {
			return null;
		}
		// The -1 limit keeps trailing empty parts, so "1.2.3.4." gives five parts and is refused.
		String[] parts = text.trim().split("\\.", -1);
		if (parts.length != 4) {
			return null;
		}
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			// One to three digits only, so signs and spaces fail; leading zeros pass, and "010"
			// reads as 10.
			if (!parts[i].matches("\\d{1,3}") || Integer.parseInt(parts[i]) > 255) {
				return null;
			}
			bytes[i] = (byte) Integer.parseInt(parts[i]);
		}
		try {
			// Four bytes always make a valid address, so the catch is not expected to run.
			return InetAddress.getByAddress(bytes);
		}
		catch (UnknownHostException e) {
			return null;
		}
	}
}
