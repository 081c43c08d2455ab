/*
 * Checks the expression parser: evaluation and precedence, functions, tolerance and restricted
 * modes, comparing formulas, unit conversion with or without a units table, significant digit
 * output and MathML. Values come back as RealInterval, so a plain number is read from its lower
 * bound.
 */
package parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import gateway.question.random.SignificantDouble;
import ia_math.RealInterval;

import org.junit.Test;

public class ParserTest {

	/**
	 * Evaluates with no variables and takes the lower bound of the interval result.
	 */
	private static double value(String expr) {
		return ((RealInterval) new Parser(expr).eval(new String[0], new double[0])).lo();
	}

	/**
	 * Passes only if the parser refuses the expression in that mode with a message quoting it.
	 */
	private static void refused(String expr, int mode) {
		try {
			new Parser(expr, mode);
			fail(expr + " was accepted");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(expr));
		}
	}

	private static DimensionedParser units(String expr, int mode, String[][] table) {
		return new DimensionedParser(expr, mode, table);
	}

	@Test
	public void precedenceAndJuxtaposition() {
		assertEquals(14, value("2+3*4"), 0);
		// Power binds tighter than unary minus, and it groups to the right: -2^2 = -4 and 2^3^2 =
		// 2^9 = 512.
		assertEquals(-4, value("-2^2"), 0);
		assertEquals(512, value("2^3^2"), 0);
		assertEquals(0.125, value("2^-3"), 0);
		// Adjacent parentheses multiply: (5/9)(180) + 273.15 = 100 + 273.15.
		assertEquals(373.15, value("(5/9)((212) - 32) +273.15"), 1e-9);
		assertEquals(120000.5, value("1.2E5 + .5"), 0);
		// Juxtaposition multiplies names too: 3*7*1 = 21.
		assertEquals(21, ((RealInterval) new Parser("3x y").eval(new String[] { "x", "y" }, new double[] { 7, 1 })).lo(), 0);
		refused("2+", 0);
		refused("(2", 0);
		// A function needs parentheses around its argument.
		refused("sin 2", 0);
		try {
			new Parser("x+1").eval(new String[0], new double[0]);
			fail("an unbound name was evaluated");
		} catch (IllegalArgumentException e) {
		}
	}

	@Test
	public void functionsAndConstant() {
		assertEquals(1, value("sin(pi/2)") + value("cos(0)") - value("exp(ln(1))"), 1e-12);
		// log is base 10 here: 3 + 2 - 2 + 0 = 3.
		assertEquals(3, value("log(1000)") + value("sqrt(4)") - value("abs(-2)") + value("tan(0)"), 1e-12);
		try {
			// The square root of a negative number throws instead of giving NaN.
			value("sqrt(-1)");
			fail();
		} catch (ArithmeticException e) {
		}
	}

	@Test
	public void toleranceOnlyInToleranceModeAndRestrictedForm() {
		// In tolerance mode "5 ? 0.1" is the interval from 4.9 to 5.1.
		RealInterval r = (RealInterval) new Parser("5 ? 0.1", Parser.TOLERANCE).eval(new String[0], new double[0]);
		assertEquals(4.9, r.lo(), 1e-12);
		assertEquals(5.1, r.hi(), 1e-12);
		refused("5 ? 0.1", 0);
		// Restricted mode rejects 2*3 but accepts 2*x-3.
		refused("2*3", Parser.RESTRICTED);
		new Parser("2*x-3", Parser.RESTRICTED);
		// equals tests whether a value falls in the interval: 5.09 does, 5.11 does not. Without a
		// tolerance, 5 and 5.0001 differ.
		assertTrue(new Parser("5 ? 0.1", Parser.TOLERANCE).equals(new Parser("5.09")));
		assertFalse(new Parser("5 ? 0.1", Parser.TOLERANCE).equals(new Parser("5.11")));
		assertFalse(new Parser("5").equals(new Parser("5.0001")));
		// 0.1+0.2 is not exactly 0.3 in binary doubles, yet the two compare equal.
		assertTrue(new Parser("0.1+0.2").equals(new Parser("0.3")));
	}

	@Test
	public void formulasAreComparedAtSamplePoints() {
		// Formulas are compared at sample points, so equal expansions match. Different variable
		// names, as in x and y, never do.
		assertTrue(new Parser("x^2+2x+1").equals(new Parser("(x+1)(x+1)")));
		assertFalse(new Parser("x^2+2x+1").equals(new Parser("(x+1)^3")));
		assertFalse(new Parser("x").equals(new Parser("y")));
		assertEquals("x y", new Parser("3x + y*pi").getVariables()[0] + " " + new Parser("3x + y*pi").getVariables()[1]);
		try {
			// A sample that divides by zero cannot be graded and throws instead of answering.
			new Parser("1/0").equals(new Parser("1"));
			fail();
		} catch (UnableToGradeException e) {
		}
	}

	@Test
	public void unitsAreConvertedToBaseUnits() {
		// Both sides are reduced to base units: 9.81 m/s^2 = 981 cm/s^2, and 100 J = 0.1 kN m.
		assertTrue(units("(9.81) (m/s^2)", 0, null).equals(units("(981) (cm/s^2)", 0, null)));
		assertTrue(units("(100) (J)", 0, null).equals(units("(0.1) (kN m)", 0, null)));
		assertFalse(units("(1) (km)", 0, null).equals(units("(1000) (s)", 0, null)));
		// 508 cm is 5.08 m, inside 5 ± 0.1 m.
		assertTrue(units("(5 ? 0.1) (m)", Parser.TOLERANCE, null).equals(units("(508) (cm)", 0, null)));
		// The factor 1 ? 0.05 makes 100 range from 95 to 105, so 106 is outside.
		assertFalse(units("(100) (1) (1 ? 0.05)", Parser.TOLERANCE, null).equals(units("(106) (1)", 0, null)));
		try {
			// A name that is not a known unit is refused with NumberFormatException.
			units("(1) (furlong)", 0, null);
			fail();
		} catch (NumberFormatException e) {
		}
	}

	@Test
	public void aUnitsTableReplacesOrExtendsTheBuiltInUnits() {
		// A table replaces the built-in units: m is a base unit (empty definition), and km and mi
		// are defined through it.
		String[][] table = { { "km", "1000 m" }, { "m", "" }, { "mi", "1.609344 km", "mile" } };
		assertTrue(units("(1) (mi)", 0, table).equals(units("(1609.344) (m)", 0, table)));
		try {
			// s is not in the table, so it is refused.
			units("(2) (s)", 0, table);
			fail("a built-in unit outside the table was accepted");
		} catch (NumberFormatException e) {
		}
		// With APPEND_UNITS the table is added to the built-in units, so h can be used alongside
		// mi and km.
		assertTrue(units("(1) (mi/h)", DimensionedParser.APPEND_UNITS, table).equals(units("(1.609344) (km/h)", DimensionedParser.APPEND_UNITS, table)));
		// Units defined in terms of each other must be refused instead of looping.
		String[][] circular = { { "a", "2 b" }, { "b", "3 a" } };
		try {
			units("(1) (a)", 0, circular);
			fail();
		} catch (NumberFormatException e) {
		}
	}

	@Test
	public void significantDigits() {
		// 1.2 to 3 digits gives "1.20", and 1234 to 2 gives "1.2E3" because "1200" would not show
		// the digit count.
		assertEquals("1.20", new SignificantDouble(3, 1.2).toString());
		assertEquals("1.2E3", new SignificantDouble(2, 1234).toString());
		assertEquals("1.20E2", new SignificantDouble(3, 120).toString());
		assertEquals("0.00123", new SignificantDouble(3, 0.0012345).toString());
		// Rounding -9.99962 to 4 digits carries up to -10.00, keeping 4 digits.
		assertEquals("-10.00", new SignificantDouble(4, -9.99962).toString());
		// toString(0) writes the rounded value in plain notation: "1200".
		assertEquals("1200", new SignificantDouble(2, 1234).toString(0));
		// The double 2.675 is slightly below 2.675 in binary, yet it rounds up to 2.68.
		assertEquals(2.68, Double.parseDouble(new SignificantDouble(3, 2.675).toString(0)), 0);
	}

	@Test
	public void mathMLOfAFormula() {
		// The tolerance "?" is written as &plusmn;, juxtaposition as &InvisibleTimes;, and a
		// function call as &ApplyFunction;.
		assertEquals("<mrow><mfrac><mrow><msup><mrow><mo>(</mo><mi>x</mi><mo>+</mo><mn>1</mn><mo>)</mo></mrow>"
				+ "<mrow><mn>2</mn></mrow></msup></mrow><mrow><msqrt><mi>x</mi></msqrt></mrow></mfrac><mo>-</mo><mn>3</mn>"
				+ "<mo>&InvisibleTimes;</mo><mrow><mi>sin</mi><mo>&ApplyFunction;</mo><mrow><mo>(</mo><mi>&pi;</mi>"
				+ "<mo>)</mo></mrow></mrow><mo>&plusmn;</mo><mn>2</mn></mrow>",
				new MathMLParser("(x+1)^2/sqrt(x) - 3 sin(pi) ? 2").toMathML());
		// Parentheses the input needs, as in a-(b-c), are kept in the MathML.
		assertEquals("<mrow><mi>a</mi><mo>-</mo><mrow><mo>(</mo><mi>b</mi><mo>-</mo><mi>c</mi><mo>)</mo></mrow></mrow>",
				new MathMLParser("a-(b-c)").toMathML());
	}
}
