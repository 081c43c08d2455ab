/*
 * Parses an IPv4 range into inclusive 32-bit bounds, low and high, and tests addresses against
 * them. A single address makes both bounds equal, and a reversed dash range matches nothing.
 */
package com.tallezo.mapleta.session.auth;

import java.net.Inet4Address;
import java.net.InetAddress;

/**
 * An IPv4 address range given as a.b.c.d, a.b.c.d/n, a.b.c.d/m.m.m.m or a.b.c.d-e.f.g.h.
 */
public class IpRangeFilter {
	private static final long ALL = 0xFFFFFFFFL;
	private final long low;
	private final long high;

	public IpRangeFilter(String mask) {
		mask = mask.trim();
		int dash = mask.indexOf('-');
		int slash = mask.indexOf('/');
		if (dash >= 0) {
			low = toLong(mask.substring(0, dash));
			high = toLong(mask.substring(dash + 1));
		} else if (slash >= 0) {
			String m = mask.substring(slash + 1).trim();
			long bits;
			if (m.indexOf('.') >= 0) {
				bits = toLong(m);
			} else {
				int n = Integer.parseInt(m);
				if (n < 0 || n > 32) {
					throw new IllegalArgumentException(mask);
				}
				bits = (ALL << (32 - n)) & ALL;
			}
			low = toLong(mask.substring(0, slash)) & bits;
			high = low | (~bits & ALL);
		} else {
			low = high = toLong(mask);
		}
	}

	public boolean isInRange(InetAddress address) {
		if (!(address instanceof Inet4Address)) {
			return false;
		}
		long a = 0;
		for (byte b : address.getAddress()) {
			// Java bytes are signed, so masking with 0xFF keeps an octet such as 200 from turning
			// negative.
			a = (a << 8) | (b & 0xFF);
		}
		return a >= low && a <= high;
	}

	private static long toLong(String ip) {
		String[] parts = ip.trim().split("\\.", -1);
		if (parts.length != 4) {
			throw new IllegalArgumentException(ip);
		}
		long a = 0;
		for (String p : parts) {
			int n = Integer.parseInt(p.trim());
			if (n < 0 || n > 255) {
				throw new IllegalArgumentException(ip);
			}
			a = (a << 8) | n;
		}
		return a;
	}
}
