package gateway.question.random;

import ia_math.RealInterval;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import parser.Parser;

/**
 * Runs a question's algorithm and fills its $ variables into texts. The algorithm is a list of
 * statements "$name = expression" separated by ';' or line ends. An expression is a quoted text
 * (its $ variables filled in) or a formula of parser.Parser over numbers and earlier variables,
 * which may draw random numbers: rand(lo, hi) a real number in [lo, hi], range(lo, hi[, step])
 * one of lo, lo+step, ... up to hi (step 1 by default).
 */
public class Randomizer implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final Pattern VARIABLE = Pattern.compile("\\$([a-zA-Z][a-zA-Z0-9_]*)");
	private static final Pattern STATEMENT = Pattern.compile("\\$([a-zA-Z][a-zA-Z0-9_]*)\\s*=(.*)", Pattern.DOTALL);
	private static final Pattern DRAW = Pattern.compile("\\b(range|rand)\\s*\\(");
	private static final Random random = new Random();

	private final String algorithm;
	private final RandomizationVariables preset;

	private Randomizer(String algorithm, RandomizationVariables preset) {
		this.algorithm = algorithm;
		this.preset = new RandomizationVariables(preset);
	}

	public static Randomizer getInstance(String algorithm, RandomizationVariables preset) {
		return new Randomizer(algorithm, preset);
	}

	/** Preset variables in text form, "$a=1;$b=2" ("" for none). */
	public static Randomizer getInstance(String algorithm, String preset) {
		RandomizationVariables vars = new RandomizationVariables();
		for (String[] s : statements(preset)) vars.put(s[0], s[1]);
		return new Randomizer(algorithm, vars);
	}

	/** Runs the algorithm with env's values preset; every call draws anew. */
	public RandomizationVariables getCoefficients(RandomizationVariables env) throws RandomizationException {
		RandomizationVariables vars = new RandomizationVariables(preset);
		if (env != null) {
			for (String name : env.getNames()) vars.put(name, env.get(name));
		}
		for (String[] s : statements(algorithm)) {
			if (s[0] == null) throw new RandomizationException("Not a statement \"$name = expression\": " + s[1]);
			String e = s[1];
			if (e.length() > 1 && e.startsWith("\"") && e.endsWith("\"")) {
				vars.put(s[0], randomize(e.substring(1, e.length() - 1), vars, 0));
				continue;
			}
			// negative values go in parentheses, so that -3 squared stays 9
			Matcher m = VARIABLE.matcher(e);
			StringBuffer sb = new StringBuffer();
			while (m.find()) {
				String v = vars.get(m.group(1));
				if (v == null) throw new RandomizationException("Undefined variable $" + m.group(1) + " in: " + e);
				m.appendReplacement(sb, Matcher.quoteReplacement("(" + v + ")"));
			}
			m.appendTail(sb);
			try {
				vars.put(s[0], format(value(sb.toString())));
			} catch (RuntimeException x) {
				throw new RandomizationException("$" + s[0] + " = " + e + ": " + x.getMessage());
			}
		}
		return vars;
	}

	public RandomizationVariables getCoefficients() throws RandomizationException {
		return getCoefficients(null);
	}

	/**
	 * Replaces each $name by its value (style 0 text, style 2 numbers for the parsers: the values
	 * are plain numbers or texts either way); an undefined variable throws.
	 */
	public static String randomize(String text, RandomizationVariables vars, int style) throws RandomizationException {
		if (text == null) return null;
		Matcher m = VARIABLE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String v = vars.get(m.group(1));
			if (v == null) throw new RandomizationException("Undefined variable $" + m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(v));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** The names that the algorithm defines. */
	public Enumeration getVars() {
		List<String> names = new ArrayList<String>();
		for (String[] s : statements(algorithm)) {
			if (s[0] != null) names.add(s[0]);
		}
		return Collections.enumeration(names);
	}

	public String toString() {
		return algorithm;
	}

	/** {name, expression} per statement; name null when the statement is not an assignment. */
	private static List<String[]> statements(String text) {
		List<String[]> list = new ArrayList<String[]>();
		if (text == null) return list;
		for (String s : text.split("[;\\r\\n]")) {
			s = s.trim();
			if (s.length() == 0) continue;
			Matcher m = STATEMENT.matcher(s);
			list.add(m.matches() ? new String[] { m.group(1), m.group(2).trim() } : new String[] { null, s });
		}
		return list;
	}

	/** The value of a formula whose innermost draws are made first. */
	private static double value(String s) {
		Matcher m = DRAW.matcher(s);
		if (!m.find()) return ((RealInterval) new Parser(s).eval(new String[0], new double[0])).lo();
		int depth = 1, end = m.end(), from = m.end();
		List<Double> args = new ArrayList<Double>();
		for (; depth > 0; end++) {
			if (end >= s.length()) throw new IllegalArgumentException("Missing ')'");
			char c = s.charAt(end);
			if (c == '(') depth++;
			if (c == ')') depth--;
			if (depth == 0 || (depth == 1 && c == ',')) {
				args.add(value(s.substring(from, end)));
				from = end + 1;
			}
		}
		double lo = args.get(0), hi = args.size() > 1 ? args.get(1) : lo;
		double r;
		if (m.group(1).equals("rand")) {
			r = lo + (hi - lo) * random.nextDouble();
		} else {
			double step = args.size() > 2 ? args.get(2) : 1;
			if (step <= 0 || hi < lo) throw new IllegalArgumentException("Empty range");
			r = lo + step * random.nextInt((int) Math.floor((hi - lo) / step + 1e-9) + 1);
		}
		return value(s.substring(0, m.start()) + "(" + format(r) + ")" + s.substring(end));
	}

	/** A plain number text with up to 12 significant digits: 5 rather than 5.0. */
	private static String format(double x) {
		return BigDecimal.valueOf(x).round(new MathContext(12)).stripTrailingZeros().toPlainString();
	}
}
