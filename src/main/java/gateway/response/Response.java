package gateway.response;

import gateway.Student;
import gateway.question.util.FCKEditorUtility;

import java.util.HashMap;
import java.util.Map;

/**
 * A student's answer to one question as posted in the fields ans.&lt;id&gt;.*, and its stored
 * text form: escaped key=value; pairs.
 */
public abstract class Response {
	private Student student;

	/**
	 * The response of the posted type, or null when no type was posted or it is unknown.
	 */
	public static Response getResponse(Environment env) {
		String type = env.get("type");
		Response r;
		if (type.equals(StringResponse.getType())) {
			r = new StringResponse();
		} else if (type.equals(StringListResponse.getType())) {
			r = new StringListResponse();
		} else if (type.equals(CompositeResponse.getType())) {
			r = new CompositeResponse();
		} else {
			return null;
		}
		r.read(env);
		return r;
	}

	/**
	 * The response that toString wrote, or null for null or "".
	 */
	public static Response getResponse(String text) {
		if (text == null || text.length() == 0) return null;
		final Map<String, String> map = new HashMap<String, String>();
		StringBuffer key = new StringBuffer(), cur = key, value = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length()) {
				cur.append(text.charAt(++i));
			} else if (c == '=' && cur == key) {
				cur = value;
			} else if (c == ';') {
				map.put(key.toString(), value.toString());
				key.setLength(0);
				value.setLength(0);
				cur = key;
			} else {
				cur.append(c);
			}
		}
		return getResponse(new Environment() {
			public String get(String k) {
				String v = map.get(k);
				return v == null ? "" : v;
			}
		});
	}

	/**
	 * Escapes '=', ';' and the escape character '\' with a '\'.
	 */
	public static String escape(String s) {
		return s.replace("\\", "\\\\").replace("=", "\\=").replace(";", "\\;");
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		write("", sb);
		return sb.toString();
	}

	static void write(StringBuffer sb, String key, Object value) {
		sb.append(escape(key)).append('=').append(escape(String.valueOf(value))).append(';');
	}

	/** The posted length, 0 when it is not a number. */
	static int length(Environment env) {
		try {
			return Math.max(Integer.parseInt(env.get("length").trim()), 0);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static Environment subEnvironment(final Environment env, final String prefix) {
		return new Environment() {
			public String get(String key) {
				return env.get(prefix + key);
			}
		};
	}

	static String replaceMath(String s, Map<String, String> map) {
		return s == null ? null : FCKEditorUtility.parseStringFromFCK(s, map);
	}

	abstract void read(Environment env);

	abstract void write(String prefix, StringBuffer sb);

	/** Number of values. */
	public abstract int getLength();

	/** Value i: a String ("" when not posted), or a part's Response for a composite response. */
	public abstract Object getValue(int i);

	/** Replaces the editor's math placeholder images in every value by the map's MathML. */
	public abstract void imgTag2MathML(Map<String, String> map);

	public Student getStudent() {
		return student;
	}

	public void setStudent(Student student) {
		this.student = student;
	}

	/** The grade at which the question counts as right in feedback; no per-question value is stored. */
	public double getPassingScore(int qIndex) {
		return 1.0;
	}
}
