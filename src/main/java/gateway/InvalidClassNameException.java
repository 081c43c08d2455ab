package gateway;

/**
 * Unchecked; see Gateway.errorMessage for how it is shown.
 */
@SuppressWarnings("serial")
public class InvalidClassNameException extends RuntimeException {
	public InvalidClassNameException(String message) {
		super(message);
	}
}
