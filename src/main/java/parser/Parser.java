/*
 * Parses an expression once, in the constructor, into a tree of Node by recursive descent whose
 * levels run from ? (lowest) through + and -, then * / and juxtaposition, unary signs, and ^ up to
 * primaries. evaluate walks the tree into interval Values that carry unit exponents, and lookup is
 * the hook through which subclasses give names their values. eval binds variables for one
 * evaluation, while equals samples the shared variables at seeded points and compares both trees'
 * values. parse reuses the text and pos fields, so it must not run while another parse is under
 * way.
 */
package parser;

import ia_math.IAMath;
import ia_math.RealInterval;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeSet;

/**
 * Expression tree and evaluator for numbers, formulas and tolerances: numbers (12, 1.5, .5,
 * 1.2E5), + - * / ^, unary minus, parentheses, juxtaposition (multiplies), names, the functions
 * sqrt, abs, exp, ln, log, sin, cos, tan and the constant pi. Mode bits: 4 allows a ? e (the
 * interval a &plusmn; e, lowest precedence); 2 (restricted) refuses an operator applied to two
 * numbers. A syntax error throws a NumberFormatException (an IllegalArgumentException).
 */
public class Parser {
	/**
	 * Mode bits, tested with &; a mode of 6 enables both.
	 */
	public static final int TOLERANCE = 4, RESTRICTED = 2;
	private static final String FUNCTIONS = " sqrt abs exp ln log sin cos tan ";
	private static final double RELATIVE = 1e-9;

	/** A node of the tree: op '#' number, 'n' name, 'f' function, '~' unary minus, ' ' juxtaposition, or + - * / ^ ?. */
	static class Node {
		final char op;
		final String text;
		final Node a, b;

		Node(char op, String text, Node a, Node b) {
			this.op = op;
			this.text = text;
			this.a = a;
			this.b = b;
		}

		boolean isNumber() {
			// A literal or the negation of one, such as -3; restricted mode checks this on both
			// operands of a binary node.
			return op == '#' || (op == '~' && a.op == '#');
		}
	}

	/** A value in base units: an interval and the exponents of its units (empty when dimensionless). */
	static class Value {
		final RealInterval x;
		/**
		 * Unit name to exponent: m/s^2 gives {m=1, s=-2}. add drops near-zero exponents, so an
		 * empty map means dimensionless and maps compare with equals.
		 */
		final Map<String, Double> dims;

		Value(RealInterval x, Map<String, Double> dims) {
			this.x = x;
			this.dims = dims;
		}

		Value(RealInterval x) {
			this(x, new HashMap<String, Double>());
		}
	}

	private final int mode;
	private final Node root;
	/**
	 * Input and cursor of the parse under way; parse resets both, so error messages quote the text
	 * parsed last.
	 */
	private String text;
	private int pos;

	public Parser(String expr) {
		this(expr, 0);
	}

	public Parser(String expr, int mode) {
		this.mode = mode;
		this.root = parse(expr);
	}

	final Node getRoot() {
		return root;
	}

	/** Parses text with this parser's mode. */
	final Node parse(String expr) {
		text = expr;
		pos = 0;
		Node n = expression();
		// Anything left after a whole expression is an error: "2)" fails here at ')'.
		if (peek() != 0) throw error("Unexpected '" + text.charAt(pos) + "'");
		return n;
	}

	private NumberFormatException error(String message) {
		return new NumberFormatException(message + " in: " + text);
	}

	private char peek() {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) pos++;
		// 0 stands for the end of the input.
		return pos < text.length() ? text.charAt(pos) : 0;
	}

	private boolean take(char c) {
		if (peek() != c) return false;
		pos++;
		return true;
	}

	private Node node(char op, Node a, Node b) {
		// Only binary nodes pass through here; unary minus is built directly, so -3 stays allowed
		// while 2+3 or 2(3) throws in restricted mode.
		if ((mode & RESTRICTED) != 0 && a.isNumber() && b.isNumber())
			throw error("Not in simplest form");
		return new Node(op, null, a, b);
	}

	private Node expression() {
		Node n = sum();
		while (peek() == '?') {
			// ? is seen only after a whole sum, so 1+2?0.1 is (1+2)?0.1.
			if ((mode & TOLERANCE) == 0) throw error("Unexpected '?'");
			pos++;
			n = node('?', n, sum());
		}
		return n;
	}

	private Node sum() {
		Node n = term();
		for (char c = peek(); c == '+' || c == '-'; c = peek()) {
			pos++;
			n = node(c, n, term());
		}
		return n;
	}

	private Node term() {
		Node n = unary();
		for (char c = peek(); c != 0; c = peek()) {
			if (c == '*' || c == '/') {
				pos++;
				n = node(c, n, unary());
			} else if (c == '(' || c == '.' || Character.isLetterOrDigit(c)) {
				n = node(' ', n, unary());
			} else {
				break;
			}
		}
		return n;
	}

	private Node unary() {
		// The operand of unary minus is itself unary, which takes ^ first, so -2^2 is -(2^2).
		if (take('-')) return new Node('~', null, unary(), null);
		if (take('+')) return unary();
		Node n = primary();
		// The exponent is parsed by unary, so 2^-1 works and 2^3^2 groups as 2^(3^2).
		return take('^') ? node('^', n, unary()) : n;
	}

	private Node primary() {
		char c = peek();
		int start = pos;
		if (take('(')) {
			Node n = expression();
			if (!take(')')) throw error("Missing ')'");
			return n;
		}
		if (Character.isDigit(c) || c == '.') {
			while (pos < text.length() && Character.isDigit(text.charAt(pos))) pos++;
			if (pos < text.length() && text.charAt(pos) == '.') pos++;
			while (pos < text.length() && Character.isDigit(text.charAt(pos))) pos++;
			int end = pos;
			// An E counts only when digits follow it, after an optional sign; otherwise pos goes
			// back to end, and 3e parses as 3 times the name e.
			if (pos < text.length() && (text.charAt(pos) == 'E' || text.charAt(pos) == 'e')) {
				pos++;
				if (pos < text.length() && (text.charAt(pos) == '+' || text.charAt(pos) == '-')) pos++;
				if (pos < text.length() && Character.isDigit(text.charAt(pos))) {
					while (pos < text.length() && Character.isDigit(text.charAt(pos))) pos++;
					end = pos;
				}
				pos = end;
			}
			String s = text.substring(start, end);
			// ".5" and "5." pass; a lone "." does not.
			if (s.equals(".")) throw error("Misplaced '.'");
			return new Node('#', s, null, null);
		}
		if (Character.isLetter(c)) {
			while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) pos++;
			String name = text.substring(start, pos);
			// Spaces around each name make only whole names match, so sin is found but si and sinh
			// are not.
			if (FUNCTIONS.indexOf(" " + name + " ") >= 0) {
				if (!take('(')) throw error(name + " needs parentheses");
				Node arg = expression();
				if (!take(')')) throw error("Missing ')'");
				return new Node('f', name, arg, null);
			}
			return new Node('n', name, null, null);
		}
		throw error(c == 0 ? "Unexpected end" : "Unexpected '" + c + "'");
	}

	/**
	 * The value with those variables bound: a RealInterval (a point unless ? widened it).
	 * Unbound names and math errors throw.
	 */
	public Object eval(String[] names, double[] values) {
		Map<String, Double> vars = new HashMap<String, Double>();
		// names and values are parallel arrays; the units part of the result is dropped.
		for (int i = 0; i < names.length; i++) vars.put(names[i], values[i]);
		return evaluate(root, vars).x;
	}

	/** The names of the variables used, sorted. */
	public String[] getVariables() {
		TreeSet<String> names = new TreeSet<String>();
		collectNames(root, names);
		// pi is a constant unless bound, so it is not reported; function names sit in 'f' nodes
		// and are never collected.
		names.remove("pi");
		return names.toArray(new String[names.size()]);
	}

	static void collectNames(Node n, java.util.Set<String> names) {
		if (n == null) return;
		if (n.op == 'n') names.add(n.text);
		collectNames(n.a, names);
		collectNames(n.b, names);
	}

	/** The value of a name. */
	Value lookup(String name, Map<String, Double> vars) {
		// A bound variable wins over the constant, so binding pi replaces Math.PI.
		Double v = vars.get(name);
		if (v == null) {
			if (name.equals("pi")) return new Value(new RealInterval(Math.PI));
			throw new IllegalArgumentException("Unknown name " + name);
		}
		return new Value(new RealInterval(v));
	}

	final Value evaluate(Node n, Map<String, Double> vars) {
		switch (n.op) {
		case '#':
			return new Value(new RealInterval(Double.parseDouble(n.text)));
		case 'n':
			return lookup(n.text, vars);
		case '~':
			Value u = evaluate(n.a, vars);
			return new Value(IAMath.uminus(u.x), u.dims);
		case 'f':
			return function(n.text, evaluate(n.a, vars));
		}
		// The unary kinds returned above; every case below has two operands.
		Value a = evaluate(n.a, vars), b = evaluate(n.b, vars);
		switch (n.op) {
		case '+':
			return new Value(IAMath.add(a.x, b.x), sameDims(a, b));
		case '-':
			return new Value(IAMath.sub(a.x, b.x), sameDims(a, b));
		case '?':
			// The half-width is b's largest magnitude, so 5?0.1 gives [4.9, 5.1], and 5?-0.1 gives
			// the same.
			double e = Math.max(Math.abs(b.x.lo()), Math.abs(b.x.hi()));
			return new Value(new RealInterval(a.x.lo() - e, a.x.hi() + e), sameDims(a, b));
		case '/':
			return new Value(IAMath.div(a.x, b.x), dims(a, b, -1));
		case '^':
			if (!b.dims.isEmpty()) throw new ArithmeticException("Exponent with units");
			// With units the exponent must be a single value, since its lower bound scales the
			// exponents: (m)^2 gives {m=2}.
			if (!a.dims.isEmpty() && b.x.lo() != b.x.hi()) throw new ArithmeticException("Uncertain exponent of units");
			return new Value(IAMath.power(a.x, b.x), scale(a.dims, b.x.lo()));
		default:
			// Covers both * and juxtaposition.
			return new Value(IAMath.mul(a.x, b.x), dims(a, b, 1));
		}
	}

	private static Value function(String f, Value v) {
		RealInterval x = v.x;
		// sqrt halves the unit exponents: sqrt(m^2) gives {m=1}.
		if (f.equals("sqrt")) return new Value(IAMath.sqrt(x), scale(v.dims, 0.5));
		if (f.equals("abs")) {
			double lo = Math.abs(x.lo()), hi = Math.abs(x.hi());
			// An interval spanning 0 has minimum 0: abs of [-2, 1] is [0, 2], and of [-3, -1] is
			// [1, 3].
			return new Value(x.lo() <= 0 && x.hi() >= 0 ? new RealInterval(0, Math.max(lo, hi))
					: new RealInterval(Math.min(lo, hi), Math.max(lo, hi)), v.dims);
		}
		// Past sqrt and abs, each function needs a dimensionless argument.
		if (!v.dims.isEmpty()) throw new ArithmeticException(f + " of a value with units");
		if (f.equals("exp")) return new Value(IAMath.exp(x));
		if (f.equals("ln")) return new Value(IAMath.log(x));
		// Base-10 log, as ln x / ln 10.
		if (f.equals("log")) return new Value(IAMath.div(IAMath.log(x), new RealInterval(Math.log(10))));
		if (f.equals("sin")) return new Value(IAMath.sin(x));
		if (f.equals("cos")) return new Value(IAMath.cos(x));
		// Only tan can reach here, since primary admits just the names in FUNCTIONS.
		return new Value(IAMath.tan(x));
	}

	private static Map<String, Double> sameDims(Value a, Value b) {
		// +, - and ? need identical exponent maps, so 1 m + 1 s throws.
		if (!a.dims.equals(b.dims)) throw new ArithmeticException("Units do not agree");
		return a.dims;
	}

	/** The exponents of a plus sign times those of b. */
	private static Map<String, Double> dims(Value a, Value b, int sign) {
		Map<String, Double> d = new HashMap<String, Double>(a.dims);
		// Sign -1 serves division: m over s gives {m=1, s=-1}.
		for (Map.Entry<String, Double> e : b.dims.entrySet()) add(d, e.getKey(), sign * e.getValue());
		return d;
	}

	private static Map<String, Double> scale(Map<String, Double> dims, double power) {
		Map<String, Double> d = new HashMap<String, Double>();
		for (Map.Entry<String, Double> e : dims.entrySet()) add(d, e.getKey(), e.getValue() * power);
		return d;
	}

	private static void add(Map<String, Double> d, String key, double exponent) {
		Double old = d.get(key);
		double x = (old == null ? 0 : old) + exponent;
		// Near-zero sums are removed, so m/m yields an empty map, the dimensionless form that
		// equals compares against.
		if (Math.abs(x) < 1e-12) d.remove(key);
		else d.put(key, x);
	}

	/**
	 * Same value. When this (the answer) is an interval, the other's value must lie inside it;
	 * otherwise the values agree to a relative 1e-9. Formulas are compared at several points of
	 * their variables. Throws UnableToGradeException when the values cannot be compared.
	 */
	public boolean equals(Parser other) {
		TreeSet<String> names = new TreeSet<String>(Arrays.asList(getVariables()));
		names.addAll(Arrays.asList(other.getVariables()));
		// Seeding from the name set gives the same sample points on every call for the same
		// variables, so a grade is repeatable.
		Random random = new Random(names.hashCode());
		int compared = 0;
		// A constant needs one evaluation; with variables there are 8 points, each variable drawn
		// from [0.5, 2.5).
		for (int k = 0; k < (names.isEmpty() ? 1 : 8); k++) {
			Map<String, Double> vars = new HashMap<String, Double>();
			for (String name : names) vars.put(name, 0.5 + 2 * random.nextDouble());
			// Any RuntimeException during evaluation, such as an unknown unit or a math error,
			// counts as undefined at that point.
			Value a = valueOrNull(vars), b = other.valueOrNull(vars);
			if (a == null || b == null) {
				// defined on one side only: not the same; undefined on both: no point to compare
				if (a != b && !names.isEmpty()) return false;
				// With no variables a one-sided failure also ends here, leaving compared at 0 and
				// so raising the exception below.
				continue;
			}
			// Units are compared before numbers, so 1 m against 1 kg fails whatever the values.
			if (!a.dims.equals(b.dims)) return false;
			// b is reduced to its midpoint; a supplies the range.
			double y = IAMath.midpoint(b.x).lo();
			double eps = RELATIVE * Math.max(Math.abs(a.x.lo()), Math.abs(a.x.hi()));
			if (a.x.lo() != a.x.hi()) {
				// a = 5?0.1 is [4.9, 5.1]: b = 5.05 lies inside and passes, and 5.2 fails; eps
				// loosens the edges only by a relative 1e-9.
				if (y < a.x.lo() - eps || y > a.x.hi() + eps) return false;
			} else if (Math.abs(a.x.lo() - y) > RELATIVE * Math.max(Math.abs(a.x.lo()), Math.abs(y))) {
				return false;
			}
			compared++;
		}
		// Reached only when no sampled point gave values on both sides.
		if (compared == 0) throw new UnableToGradeException("No point where both values are defined");
		return true;
	}

	private Value valueOrNull(Map<String, Double> vars) {
		try {
			return evaluate(root, vars);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
