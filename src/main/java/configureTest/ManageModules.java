package configureTest;

import java.util.HashMap;

/**
 * Holds the question-bank definition used when assignments are imported.
 */
public class ManageModules {
	/**
	 * An imported question bank: maps a question reference within the bank to the id of the
	 * stored question.
	 */
	@SuppressWarnings("serial")
	public static class BankDef extends HashMap<String, Long> {
	}
}
