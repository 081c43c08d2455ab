package gateway.question;

import parser.Parser;

/** Plain Number: a number without units, right when its value equals the answer's. */
@SuppressWarnings("serial")
class PlainNumberQuestion extends FormulaQuestion {

	boolean matches(String answer, String response) {
		return new Parser(answer).equals(new Parser(response));
	}
}
