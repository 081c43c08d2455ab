package gateway.question;

import com.tallezo.mapleta.application.MessageUtils;

import gateway.question.random.RandomizationException;
import gateway.response.Response;

/**
 * Matrix: "rows", "cols" and "answer", the entries row by row separated by commas; one field per
 * entry, ans.<id>.<r*cols+c>; right when every entry matches.
 */
@SuppressWarnings("serial")
class Matrix extends FormulaQuestion {

	int columns() {
		return Integer.parseInt(f.get("cols", "1").trim());
	}

	int fieldCount() {
		return Integer.parseInt(f.get("rows", "1").trim()) * columns();
	}

	String[] answers(Version v) throws RandomizationException {
		return items(randomizeNumeric(f.get("answer", ""), v)).toArray(new String[0]);
	}

	public double grade(Response r, Version v) {
		return super.grade(r, v) == 1.0 ? 1.0 : 0.0;
	}

	public boolean isComplete(Version v) {
		boolean ok = super.isComplete(v);
		try {
			if (answers(v).length != fieldCount()) {
				incompleteMsg.append(MessageUtils.getMessage("Matrix.WrongSize")).append("<br>");
				ok = questionOK = false;
			}
		} catch (RandomizationException e) {
		}
		return ok;
	}
}
