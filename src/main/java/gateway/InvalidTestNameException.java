package gateway;

/**
 * Unchecked; see Gateway.errorMessage for how it is shown.
 */
@SuppressWarnings("serial")
public class InvalidTestNameException extends RuntimeException {
	public InvalidTestNameException(String message) {
		super(message);
	}
}
