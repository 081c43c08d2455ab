package gateway;

/**
 * Unchecked; see Gateway.errorMessage for how it is shown.
 */
@SuppressWarnings("serial")
public class TestModeNotSupportedException extends RuntimeException {
	public TestModeNotSupportedException(String message) {
		super(message);
	}
}
