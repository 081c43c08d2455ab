package parser;

/**
 * Two expressions whose values cannot be compared.
 */
public class UnableToGradeException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public UnableToGradeException(String message) {
		super(message);
	}
}
