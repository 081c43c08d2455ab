package gateway.question;

import gateway.response.Response;

/** Multi Formula: several accepted answers ("answer", "answer.<k>"); right when the response matches one. */
@SuppressWarnings("serial")
class MultiFormulaQuestion extends FormulaQuestion {

	String[] answers(Version v) throws gateway.question.random.RandomizationException {
		return new String[] { randomizeNumeric(f.all("answer").get(0), v) };
	}

	public double grade(Response r, Version v) {
		try {
			String s = getMathResponse(0, list(r));
			for (String a : f.all("answer"))
				if (matches(randomizeNumeric(a, v), s))
					return 1.0;
		} catch (Exception e) {
		}
		return 0.0;
	}
}
