package gateway;

/**
 * A file question bank of the older format: its location and its test.
 */
public class Testbank {
	private final String location;
	private final Test test;

	public Testbank(String location, Test test) {
		this.location = location;
		this.test = test;
	}

	public Test getTest() {
		return test;
	}

	public String getTestbankLocation() {
		return location;
	}
}
