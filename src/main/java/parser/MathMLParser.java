/*
 * Reuses Parser's tree to write the formula as presentation MathML: write turns each node into
 * markup and recurses into its operands, and write with a minimum precedence adds parentheses only
 * where the tree's grouping would otherwise be lost. Tolerance mode is on, so a ? e is accepted
 * and shown with a plus-minus sign.
 */
package parser;

/**
 * A formula in the syntax of Parser (with ? for &plusmn;) written as presentation MathML.
 */
public class MathMLParser extends Parser {

	public MathMLParser(String formula) {
		super(formula, TOLERANCE);
	}

	/** Presentation MathML of the formula, without the math element. */
	public String toMathML() {
		return "<mrow>" + write(getRoot()) + "</mrow>";
	}

	private static int precedence(Node n) {
		switch (n.op) {
		case '?':
			return 0;
		case '+':
		case '-':
			return 1;
		case '*':
		case '/':
		case ' ':
			return 2;
		case '~':
			return 3;
		case '^':
			return 4;
		default:
			return 5;
		}
	}

	/** n, in parentheses when it binds less tightly than min. */
	private static String write(Node n, int min) {
		String s = write(n);
		// In (a+b)*c the left operand has precedence 1, below 2, so it is bracketed; in a*b+c
		// nothing is.
		return precedence(n) < min ? "<mrow><mo>(</mo>" + s + "<mo>)</mo></mrow>" : s;
	}

	private static String write(Node n) {
		switch (n.op) {
		case '#':
			return "<mn>" + n.text + "</mn>";
		case 'n':
			return n.text.equals("pi") ? "<mi>&pi;</mi>" : "<mi>" + n.text + "</mi>";
		case 'f':
			if (n.text.equals("sqrt")) return "<msqrt>" + write(n.a) + "</msqrt>";
			if (n.text.equals("abs")) return "<mrow><mo>|</mo>" + write(n.a) + "<mo>|</mo></mrow>";
			return "<mrow><mi>" + n.text + "</mi><mo>&ApplyFunction;</mo><mrow><mo>(</mo>" + write(n.a) + "<mo>)</mo></mrow></mrow>";
		case '~':
			return "<mrow><mo>-</mo>" + write(n.a, 2) + "</mrow>";
		case '/':
			// A fraction shows its grouping by its layout, so neither side needs parentheses.
			return "<mfrac><mrow>" + write(n.a) + "</mrow><mrow>" + write(n.b) + "</mrow></mfrac>";
		case '^':
			// The base is bracketed unless atomic, as in (x+1)^2 or (-x)^2.
			return "<msup>" + write(n.a, 5) + "<mrow>" + write(n.b) + "</mrow></msup>";
		case '?':
			return write(n.a) + "<mo>&plusmn;</mo>" + write(n.b, 1);
		case '+':
			return write(n.a) + "<mo>+</mo>" + write(n.b, 1);
		case '-':
			// The right side needs level 2, so a-(b+c) keeps its parentheses, while the + case
			// accepts level 1 and writes a+(b-c) as a+b-c.
			return write(n.a) + "<mo>-</mo>" + write(n.b, 2);
		case '*':
			return write(n.a, 2) + "<mo>&sdot;</mo>" + write(n.b, 4);
		default:
			return write(n.a, 2) + "<mo>&InvisibleTimes;</mo>" + write(n.b, 4);
		}
	}
}
