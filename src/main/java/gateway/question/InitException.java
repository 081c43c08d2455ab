/*
 * A checked exception carrying only a message, declared by question init methods.
 */
package gateway.question;

public class InitException extends Exception {

	private static final long serialVersionUID = 1L;

	public InitException(String message) {
		super(message);
	}
}
