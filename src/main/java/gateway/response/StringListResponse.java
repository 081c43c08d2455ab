/*
 * Holds the posted text values in order and writes them back under the same keys, so
 * Response.getResponse(String) can rebuild the list from toString's output.
 */
package gateway.response;

import java.util.Map;

/**
 * A list of text values, posted as ans.&lt;id&gt;.length and ans.&lt;id&gt;.0 ... length-1.
 */
public class StringListResponse extends Response {
	private String[] values = new String[0];

	public static String getType() {
		return "stringlist";
	}

	void read(Environment env) {
		// A missing, negative or non-numeric length gives an empty list; value keys start at 0,
		// unlike the 1-based parts of a composite.
		values = new String[length(env)];
		for (int i = 0; i < values.length; i++) {
			values[i] = env.get("" + i);
		}
	}

	void write(String prefix, StringBuffer sb) {
		write(sb, prefix + "type", getType());
		write(sb, prefix + "length", values.length);
		for (int i = 0; i < values.length; i++) {
			write(sb, prefix + i, values[i]);
		}
	}

	public int getLength() {
		return values.length;
	}

	public Object getValue(int i) {
		return i < values.length ? values[i] : "";
	}

	public void imgTag2MathML(Map<String, String> map) {
		for (int i = 0; i < values.length; i++) {
			values[i] = replaceMath(values[i], map);
		}
	}
}
