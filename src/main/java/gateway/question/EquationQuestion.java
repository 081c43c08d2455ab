package gateway.question;

import com.tallezo.mapleta.application.MessageUtils;

import gateway.question.random.RandomizationException;
import gateway.response.Response;

import xparser.ChemSyntax;

/**
 * Equation: the answer "lhs = rhs"; right when the response's lhs-rhs is a non-zero constant
 * multiple of the answer's. A chemical answer (with ->, <- or <=>) is compared as a reaction
 * through xparser and ChemSyntax, and shown as MathML.
 */
@SuppressWarnings("serial")
class EquationQuestion extends FormulaQuestion {

	static boolean isChemical(String s) {
		return s.contains("->") || s.contains("<-") || s.contains("<=>");
	}

	/** lhs-rhs of an equation. */
	private static String difference(String s) {
		String[] sides = s.split("=");
		if (sides.length != 2)
			throw new IllegalArgumentException(MessageUtils.getMessage("EquationQuestion.NotAnEquation", new Object[] { s }));
		return "(" + sides[0] + ")-(" + sides[1] + ")";
	}

	boolean matches(String answer, String response) throws Exception {
		if (isChemical(answer)) {
			ChemSyntax s = new ChemSyntax();
			return s.equal(new xparser.Parser(answer, s), new xparser.Parser(response, s));
		}
		return same(difference(answer), difference(response), mode, MULTIPLE);
	}

	/** A chemical equation as MathML, else as given. */
	private String show(String s, String shown) {
		if (!isChemical(s))
			return shown;
		try {
			ChemSyntax c = new ChemSyntax();
			return "<math>" + c.toMathML(new xparser.Parser(s, c)) + "</math>";
		} catch (RuntimeException e) {
			return shown;
		}
	}

	public String getAnswerForFeedback(Response r, Version v) throws RandomizationException {
		return show(answers(v)[0], super.getAnswerForFeedback(r, v));
	}

	public String getResponseForFeedback(Response r, Version v) throws RandomizationException {
		String s = r == null ? "" : String.valueOf(r.getValue(0));
		return show(s, super.getResponseForFeedback(r, v));
	}
}
