/*
 * Checked exception carrying only a message; PartsQuestion.init rethrows it as InitException.
 */
package gateway.question;

public class UnknownModeException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnknownModeException(String message) {
		super(message);
	}
}
