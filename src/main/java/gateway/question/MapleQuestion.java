package gateway.question;

import com.tallezo.server.router.MapleCall;

import parser.Parser;

/**
 * Maple: a formula graded by the computer-algebra process, right when
 * evalb(simplify((response)-(answer))=0) is true. Both must read as formulas first.
 */
@SuppressWarnings("serial")
class MapleQuestion extends FormulaQuestion {

	boolean valid(String answer) {
		new Parser(answer);
		return true;
	}

	boolean matches(String answer, String response) throws Exception {
		valid(answer);
		valid(response);
		return "true".equals(new MapleCall().execute("evalb(simplify((" + response + ")-(" + answer + "))=0)").trim());
	}
}
