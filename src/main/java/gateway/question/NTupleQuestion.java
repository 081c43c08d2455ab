package gateway.question;

import java.util.List;

/**
 * Ntuple: a tuple "(a, b, ...)" right when its components match the answer's in order; for the mode
 * "Multi Ntuple" a comma list of tuples in any order.
 */
@SuppressWarnings("serial")
class NTupleQuestion extends FormulaQuestion {

	private static List<String> components(String s) {
		s = s.trim();
		return items(s.startsWith("(") && s.endsWith(")") ? s.substring(1, s.length() - 1) : s);
	}

	boolean item(String answer, String response) {
		List<String> a = components(answer), r = components(response);
		if (a.size() != r.size())
			return false;
		for (int i = 0; i < a.size(); i++)
			if (!same(a.get(i), r.get(i), mode, EQUAL))
				return false;
		return true;
	}

	boolean matches(String answer, String response) throws Exception {
		return "Multi Ntuple".equals(getMode()) ? sameLists(answer, response) : item(answer, response);
	}
}
