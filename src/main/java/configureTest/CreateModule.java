package configureTest;

/**
 * Holds the question reference type used when assignments are exported.
 */
public class CreateModule {
	/**
	 * The exported reference of a question: the name of its bank and its reference within that
	 * bank, written as bank:ref and resolved again through ManageModules.BankDef.
	 */
	public static class QuestionMapEntry {
		private final String bank;
		private final String ref;

		public QuestionMapEntry(String bank, String ref) {
			this.bank = bank;
			this.ref = ref;
		}

		public String toString() {
			return bank + ":" + ref;
		}
	}
}
