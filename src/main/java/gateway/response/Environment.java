package gateway.response;

/**
 * The posted values of one answer, by key relative to "ans.&lt;id&gt;."; "" for an absent key.
 */
public interface Environment {
	String get(String key);
}
