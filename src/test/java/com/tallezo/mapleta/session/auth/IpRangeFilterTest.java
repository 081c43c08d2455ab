/*
 * Checks IpRangeFilter against four mask forms: a single address, a prefix length, an address with
 * a netmask, and a dash-separated range. Each check builds a fresh filter, so no filter state
 * carries between cases. Malformed masks must fail in the constructor.
 */
package com.tallezo.mapleta.session.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.InetAddress;

import org.junit.Test;

public class IpRangeFilterTest {
	private static boolean in(String address, String mask) throws Exception {
		return new IpRangeFilter(mask).isInRange(InetAddress.getByName(address));
	}

	@Test
	public void eachMaskFormMatchesItsRangeOnly() throws Exception {
		// Each row holds an address inside the mask, the mask, and an address just outside it. The
		// last row expects the IPv6 loopback to fall outside the all-IPv4 /0 mask.
		String[][] cases = {{"10.1.2.3", "10.1.2.3", "10.1.2.4"}, {"192.168.255.1", "192.168.0.0/16", "192.169.0.1"},
				{"172.16.3.0", "172.16.3.77/255.255.255.0", "172.16.4.0"}, {"10.0.0.60", "10.0.0.10-10.0.0.60", "10.0.0.61"},
				{"255.255.255.255", "0.0.0.0/0", "::1"}};
		for (String[] c : cases) {
			assertEquals(c[1], true, in(c[0], c[1]));
			assertEquals(c[1], false, in(c[2], c[1]));
		}
	}

	@Test
	public void malformedMasksAreRejected() {
		for (String bad : new String[] {"10.0.0", "10.0.0.256", "10.0.0.1/33", "host.example", "10.0.0.1-"}) {
			try {
				new IpRangeFilter(bad);
				fail(bad);
			} catch (Exception expected) {
			}
		}
	}
}
