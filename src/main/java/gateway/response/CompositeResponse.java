package gateway.response;

import gateway.Student;

import java.util.Map;

/**
 * The answers of the parts of an inline or multipart question: ans.&lt;id&gt;.length parts, part n
 * (from 1) posted under ans.&lt;id&gt;.&lt;n&gt;.*; getValue(n-1) is part n's Response (null when
 * not posted).
 */
public class CompositeResponse extends Response {
	private Response[] parts = new Response[0];

	public static String getType() {
		return "composite";
	}

	void read(Environment env) {
		parts = new Response[length(env)];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = getResponse(subEnvironment(env, (i + 1) + "."));
		}
	}

	void write(String prefix, StringBuffer sb) {
		write(sb, prefix + "type", getType());
		write(sb, prefix + "length", parts.length);
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] != null) parts[i].write(prefix + (i + 1) + ".", sb);
		}
	}

	public int getLength() {
		return parts.length;
	}

	public Object getValue(int i) {
		return i < parts.length ? parts[i] : null;
	}

	public void imgTag2MathML(Map<String, String> map) {
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] != null) parts[i].imgTag2MathML(map);
		}
	}

	public void setStudent(Student student) {
		super.setStudent(student);
		for (int i = 0; i < parts.length; i++) {
			if (parts[i] != null) parts[i].setStudent(student);
		}
	}
}
