package gateway.question;

import gateway.question.random.RandomizationException;

import java.util.List;

/** Multipart (Randomized) Formula: answers "answer.<k>", one field each; the grade is the share right. */
@SuppressWarnings("serial")
class RandomizedFormula extends FormulaQuestion {

	String[] answers(Version v) throws RandomizationException {
		List<String> l = f.all("answer");
		String[] a = new String[l.size()];
		for (int i = 0; i < a.length; i++)
			a[i] = randomizeNumeric(l.get(i), v);
		return a;
	}

	int fieldCount() {
		return f.all("answer").size();
	}
}
