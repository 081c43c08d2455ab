package gateway.question.random;

/**
 * An algorithm or a text to randomize that cannot be evaluated.
 */
public class RandomizationException extends Exception {
	private static final long serialVersionUID = 1L;

	public RandomizationException(String message) {
		super(message);
	}
}
