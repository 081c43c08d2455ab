package gateway.question;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The fields of a question type that Question.init does not read: single values ("answer",
 * "rows.x") and numbered lists ("choice.1", "choice.2", ...), which arrive in any order.
 */
class FieldTable implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final List<String> COMMON = Arrays.asList("comment", "id", "random", "algorithm",
			"solution", "name", "info", "editing", "uid", "mode");

	private final Properties single = new Properties();
	private final Map<String, TreeMap<Integer, String>> lists = new HashMap<String, TreeMap<Integer, String>>();

	/** Keeps a field of the type; false for the fields that Question itself reads. */
	boolean take(String[] fields, String value) {
		if (fields[0].equals("hint") || (fields.length == 1 && COMMON.contains(fields[0])))
			return false;
		if (fields.length == 2 && fields[1].matches("\\d+")) {
			TreeMap<Integer, String> m = lists.get(fields[0]);
			if (m == null)
				lists.put(fields[0], m = new TreeMap<Integer, String>());
			m.put(Integer.valueOf(fields[1]), value);
		} else {
			StringBuffer key = new StringBuffer(fields[0]);
			for (int i = 1; i < fields.length; i++)
				key.append('.').append(fields[i]);
			single.put(key.toString(), value);
		}
		return true;
	}

	String get(String key) {
		return single.getProperty(key);
	}

	String get(String key, String deflt) {
		return single.getProperty(key, deflt);
	}

	/** The values of key.1, key.2, ... in the order of their numbers. */
	List<String> list(String key) {
		TreeMap<Integer, String> m = lists.get(key);
		return m == null ? new ArrayList<String>() : new ArrayList<String>(m.values());
	}

	/** "key" and then key.1, key.2, ...: the accepted answers. */
	List<String> all(String key) {
		List<String> l = list(key);
		if (get(key) != null)
			l.add(0, get(key));
		return l;
	}
}
