package gateway.question;

import com.tallezo.mapleta.application.MessageUtils;

import parser.DimensionedParser;

/**
 * Dimensioned Number (a number with units in one field, as "9.81 m/s^2") and Dimensioned Formula
 * (an arithmetic expression with units); right when value and dimension equal the answer's.
 */
@SuppressWarnings("serial")
class DimensionedNumberQuestion extends FormulaQuestion {

	private final boolean formula;

	DimensionedNumberQuestion(boolean formula) {
		this.formula = formula;
	}

	boolean matches(String answer, String response) {
		if (!formula && !response.trim().matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?(\\s*[^-+*/^.\\d\\s].*)?"))
			throw new IllegalArgumentException(MessageUtils.getMessage("DimensionedNumberQuestion.NumberExpected"));
		return new DimensionedParser(answer, 0, null).equals(new DimensionedParser(response, 0, null));
	}
}
