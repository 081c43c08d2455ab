package ia_math;

/**
 * Stand-in for the third-party interval-arithmetic package ia_math, which no package registry
 * here serves: real interval arithmetic, each result holding every value of the operation over
 * the operands' intervals.
 */
public class IAMath {

	public static RealInterval midpoint(RealInterval x) {
		return new RealInterval((x.lo() + x.hi()) / 2);
	}

	public static RealInterval add(RealInterval x, RealInterval y) {
		return new RealInterval(x.lo() + y.lo(), x.hi() + y.hi());
	}

	public static RealInterval sub(RealInterval x, RealInterval y) {
		return new RealInterval(x.lo() - y.hi(), x.hi() - y.lo());
	}

	public static RealInterval uminus(RealInterval x) {
		return new RealInterval(-x.hi(), -x.lo());
	}

	public static RealInterval mul(RealInterval x, RealInterval y) {
		return hull(x.lo() * y.lo(), x.lo() * y.hi(), x.hi() * y.lo(), x.hi() * y.hi());
	}

	public static RealInterval div(RealInterval x, RealInterval y) {
		if (y.lo() <= 0 && y.hi() >= 0) throw new ArithmeticException("Division by an interval holding 0");
		return mul(x, new RealInterval(1 / y.hi(), 1 / y.lo()));
	}

	/** x^y; a negative base needs a whole-number point exponent. */
	public static RealInterval power(RealInterval x, RealInterval y) {
		if (y.lo() == y.hi() && y.lo() == Math.rint(y.lo())) {
			double n = y.lo();
			if (n < 0) return div(new RealInterval(1), power(x, new RealInterval(-n)));
			RealInterval r = hull(Math.pow(x.lo(), n), Math.pow(x.hi(), n));
			// an even power of an interval around 0 reaches down to 0
			if (n % 2 == 0 && x.lo() < 0 && x.hi() > 0) r = new RealInterval(0, r.hi());
			return r;
		}
		if (x.lo() < 0) throw new ArithmeticException("Negative base with a fractional exponent");
		if (x.lo() == 0 && y.lo() <= 0) throw new ArithmeticException("0 to a power not above 0");
		// x^y grows or falls with x and with y, so the extremes lie at the corners
		return hull(Math.pow(x.lo(), y.lo()), Math.pow(x.lo(), y.hi()), Math.pow(x.hi(), y.lo()), Math.pow(x.hi(), y.hi()));
	}

	public static RealInterval sqrt(RealInterval x) {
		if (x.lo() < 0) throw new ArithmeticException("Square root of a negative number");
		return new RealInterval(Math.sqrt(x.lo()), Math.sqrt(x.hi()));
	}

	public static RealInterval exp(RealInterval x) {
		return new RealInterval(Math.exp(x.lo()), Math.exp(x.hi()));
	}

	/** Natural logarithm. */
	public static RealInterval log(RealInterval x) {
		if (x.lo() <= 0) throw new ArithmeticException("Logarithm of a number not above 0");
		return new RealInterval(Math.log(x.lo()), Math.log(x.hi()));
	}

	public static RealInterval sin(RealInterval x) {
		return periodic(x, Math.sin(x.lo()), Math.sin(x.hi()), Math.PI / 2);
	}

	public static RealInterval cos(RealInterval x) {
		return periodic(x, Math.cos(x.lo()), Math.cos(x.hi()), 0);
	}

	/** Hull of the end values and of the extremes at shift + k*pi (a maximum for even k) inside x. */
	private static RealInterval periodic(RealInterval x, double a, double b, double shift) {
		double lo = Math.min(a, b), hi = Math.max(a, b);
		for (double k = Math.ceil((x.lo() - shift) / Math.PI); k * Math.PI + shift <= x.hi() && (lo > -1 || hi < 1); k++) {
			if (k % 2 == 0) hi = 1;
			else lo = -1;
		}
		return new RealInterval(lo, hi);
	}

	public static RealInterval tan(RealInterval x) {
		double k = Math.floor(x.lo() / Math.PI + 0.5);
		if (x.hi() / Math.PI + 0.5 >= k + 1 || Math.abs(Math.cos(x.lo())) < 1e-15)
			throw new ArithmeticException("Tangent over a pole");
		return new RealInterval(Math.tan(x.lo()), Math.tan(x.hi()));
	}

	private static RealInterval hull(double... v) {
		double lo = v[0], hi = v[0];
		for (int i = 1; i < v.length; i++) {
			lo = Math.min(lo, v[i]);
			hi = Math.max(hi, v[i]);
		}
		if (Double.isNaN(lo) || Double.isNaN(hi)) throw new ArithmeticException("Undefined value");
		return new RealInterval(lo, hi);
	}
}
