package gateway.question.random;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

/**
 * A number rounded to a given count of significant digits.
 */
public class SignificantDouble {
	private final int digits;
	private final BigDecimal value;

	public SignificantDouble(int digits, double x) {
		this.digits = digits;
		this.value = BigDecimal.valueOf(x).round(new MathContext(digits, RoundingMode.HALF_UP));
	}

	/**
	 * The rounded number showing all its significant digits: 3 of 1.2 gives "1.20"; where whole
	 * number zeros would hide them it is written with E: 2 of 1234 gives "1.2E3".
	 */
	public String toString() {
		if (value.signum() == 0) return value.setScale(digits - 1).toPlainString();
		int exp = value.precision() - value.scale() - 1;
		String plain = value.setScale(Math.max(0, digits - 1 - exp)).toPlainString();
		if (digits - 1 - exp > 0 || !plain.endsWith("0")) return plain;
		return value.movePointLeft(exp).setScale(digits - 1).toPlainString() + "E" + exp;
	}

	/** The rounded value as a plain number that the parsers read (the one style there is, 0). */
	public String toString(int style) {
		return value.toPlainString();
	}

	public static double log10(double x) {
		return Math.log10(x);
	}
}
