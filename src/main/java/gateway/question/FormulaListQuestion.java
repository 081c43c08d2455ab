package gateway.question;

/** Formula List: a comma list of formulas; right when the lists match in any order. */
@SuppressWarnings("serial")
class FormulaListQuestion extends FormulaQuestion {

	boolean matches(String answer, String response) throws Exception {
		return sameLists(answer, response);
	}
}
