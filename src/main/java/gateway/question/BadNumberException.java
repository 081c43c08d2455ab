/*
 * Checked exception carrying only a message, with no state of its own.
 */
package gateway.question;

class BadNumberException extends Exception {

	private static final long serialVersionUID = 1L;

	public BadNumberException(String message) {
		super(message);
	}
}
