package gateway;

/**
 * Unchecked; see Gateway.errorMessage for how it is shown.
 */
@SuppressWarnings("serial")
public class UserFriendlyException extends RuntimeException {
	public UserFriendlyException(String message) {
		super(message);
	}
}
