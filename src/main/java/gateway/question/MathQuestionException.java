/*
 * Checked exception that carries only a message text.
 */
package gateway.question;

class MathQuestionException extends Exception {

	private static final long serialVersionUID = 1L;

	public MathQuestionException(String message) {
		super(message);
	}
}
