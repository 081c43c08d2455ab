package gateway.util;

import java.util.StringTokenizer;

/**
 * Conversions between int arrays and their comma list text.
 */
public class Util {

	/** {2,1} gives "2,1". */
	public static String intArrayToStringList(int[] values) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) sb.append(',');
			sb.append(values[i]);
		}
		return sb.toString();
	}

	/** Null gives an empty array; empty tokens are skipped. */
	public static int[] stringListTointArray(String list, String delim) {
		if (list == null) return new int[0];
		StringTokenizer st = new StringTokenizer(list, delim);
		int[] values = new int[st.countTokens()];
		int n = 0;
		while (st.hasMoreTokens()) {
			String s = st.nextToken().trim();
			if (s.length() > 0) values[n++] = Integer.parseInt(s);
		}
		int[] result = new int[n];
		System.arraycopy(values, 0, result, 0, n);
		return result;
	}
}
