/*
 * Checks that an algorithm is split into statements that draw or compute variables in order, that
 * preset values and a parent's variables can be read, and that errors name the statement or
 * variable at fault. Each test builds a Randomizer with getInstance and draws values with
 * getCoefficients.
 */
package gateway.question.random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;

import org.junit.Test;

public class RandomizerTest {

	/**
	 * Passes only if drawing from the algorithm throws a RandomizationException whose message
	 * contains the given text.
	 */
	private static void fails(String algorithm, String message) {
		try {
			Randomizer.getInstance(algorithm, new RandomizationVariables()).getCoefficients();
			fail(algorithm);
		} catch (RandomizationException e) {
			assertTrue(e.getMessage(), e.getMessage().contains(message));
		}
	}

	@Test
	public void algorithmDrawsAndComputesItsVariables() throws Exception {
		// Statements end with ";" or a newline. range(2,10,4) draws from 2, 6, 10, and later
		// statements can use earlier variables.
		Randomizer r = Randomizer.getInstance("$a = range(2, 10, 4); $b = $a^2\n$n = -3; $m = $n^2;"
				+ " $c = rand(1, range(2, 2)); $s = \"$a apples\"", new RandomizationVariables());
		// getVars lists the variables in the order the algorithm defines them.
		assertEquals("[a, b, n, m, c, s]", Collections.list(r.getVars()).toString());
		// Twenty draws make it likely that every range value is seen without any breaking the
		// checks.
		for (int i = 0; i < 20; i++) {
			RandomizationVariables v = r.getCoefficients();
			int a = Integer.parseInt(v.get("a"));
			assertTrue(v.get("a"), a == 2 || a == 6 || a == 10);
			assertEquals("" + a * a, v.get("b"));
			assertEquals("9", v.get("m"));
			double c = Double.parseDouble(v.get("c"));
			assertTrue(v.get("c"), c >= 1 && c <= 2);
			assertEquals(a + " apples", v.get("s"));
			assertEquals(a + " and " + a * a, Randomizer.randomize("$a and $b", v, 0));
		}
	}

	@Test
	public void presetValuesAndTheEnvironmentComeFirst() throws Exception {
		// The second argument presets $a=4, so $b = 4 + 1 = 5.
		assertEquals("5", Randomizer.getInstance("$b = $a + 1", "$a=4").getCoefficients().get("b"));
		RandomizationVariables parent = new RandomizationVariables();
		parent.put("x", "2.5");
		// A parent's variables are visible to the algorithm: 2 * 2.5 gives "5".
		assertEquals("5", Randomizer.getInstance("$y = 2$x", "").getCoefficients(parent).get("y"));
	}

	@Test
	public void errorsNameTheirCause() throws Exception {
		fails("$a = $z + 1", "$z");
		fails("a = 1", "a = 1");
		fails("$a = range(5, 1)", "Empty range");
		fails("$a = 1/0", "$a");
		try {
			Randomizer.randomize("costs $price", new RandomizationVariables(), 2);
			fail();
		} catch (RandomizationException e) {
			assertTrue(e.getMessage().contains("$price"));
		}
		// "$5" is not a variable name, so it is left as it stands.
		assertEquals("$5 and no variables", Randomizer.randomize("$5 and no variables", new RandomizationVariables(), 0));
	}
}
