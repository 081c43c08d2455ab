package ia_math;

/**
 * Stand-in for the third-party interval-arithmetic package ia_math, which no package registry
 * here serves: a closed interval [lo, hi] of real numbers (a point when lo == hi).
 */
public class RealInterval {
	private final double lo, hi;

	public RealInterval(double x) {
		this(x, x);
	}

	public RealInterval(double lo, double hi) {
		if (!(lo <= hi)) throw new ArithmeticException("Empty interval [" + lo + ", " + hi + "]");
		this.lo = lo;
		this.hi = hi;
	}

	public double lo() {
		return lo;
	}

	public double hi() {
		return hi;
	}
}
