/*
 * Holds one posted text value and writes it back under the key value, which read looks up again
 * when the stored text is parsed; any index but 0 reads as "".
 */
package gateway.response;

import java.util.Map;

/**
 * One text value, posted as ans.&lt;id&gt;.value.
 */
public class StringResponse extends Response {
	private String value = "";

	public static String getType() {
		return "string";
	}

	void read(Environment env) {
		value = env.get("value");
	}

	void write(String prefix, StringBuffer sb) {
		write(sb, prefix + "type", getType());
		write(sb, prefix + "value", value);
	}

	public int getLength() {
		return 1;
	}

	public Object getValue(int i) {
		return i == 0 ? value : "";
	}

	public void imgTag2MathML(Map<String, String> map) {
		value = replaceMath(value, map);
	}
}
