package gateway.question;

/** Formula Mod C: right when the response differs from the answer by a constant (antiderivatives). */
@SuppressWarnings("serial")
class FormulaModCQuestion extends FormulaQuestion {

	boolean matches(String answer, String response) {
		return same(answer, response, mode, CONSTANT);
	}
}
