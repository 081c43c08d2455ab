package gateway.question.random;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The values of an algorithm's $ variables, by name (without the $), in the order they were set.
 */
public class RandomizationVariables implements Serializable {
	private static final long serialVersionUID = 1L;

	private Map<String, String> values = new LinkedHashMap<String, String>();

	public RandomizationVariables() {
	}

	public RandomizationVariables(RandomizationVariables copy) {
		if (copy != null) values.putAll(copy.values);
	}

	/** The value of the variable, or null when it is not set. */
	public String get(String name) {
		return values.get(name);
	}

	public void put(String name, String value) {
		values.put(name, value);
	}

	public Iterable<String> getNames() {
		return values.keySet();
	}
}
