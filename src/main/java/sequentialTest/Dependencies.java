package sequentialTest;

/**
 * Mastery order between the question groups of an assignment: isSet(c, b) means that group c
 * must be completed before group b is attempted. Text form: size:c>b,c>b (e.g. 3:0>1,1>2).
 */
public class Dependencies {
	private final boolean[][] before;

	/**
	 * The default set: each group before the next.
	 */
	public Dependencies(int size) {
		this(size, true);
	}

	public Dependencies(int size, boolean defaults) {
		before = new boolean[size][size];
		for (int c = 0; defaults && c + 1 < size; c++) {
			before[c][c + 1] = true;
		}
	}

	/**
	 * Reads the text that toString writes.
	 */
	public Dependencies(String s) {
		int colon = s.indexOf(':');
		int size = Integer.parseInt(s.substring(0, colon).trim());
		before = new boolean[size][size];
		for (String pair : s.substring(colon + 1).split(",")) {
			int gt = pair.indexOf('>');
			if (gt > 0) {
				set(Integer.parseInt(pair.substring(0, gt).trim()), Integer.parseInt(pair.substring(gt + 1).trim()));
			}
		}
	}

	public int getSize() {
		return before.length;
	}

	public boolean isSet(int complete, int before) {
		return this.before[complete][before];
	}

	public void set(int complete, int before) {
		this.before[complete][before] = true;
	}

	/**
	 * False when a group must, directly or through others, be completed before itself.
	 */
	public boolean isConsistent() {
		int[] state = new int[before.length];
		for (int c = 0; c < before.length; c++) {
			if (hasCycle(c, state)) {
				return false;
			}
		}
		return true;
	}

	// state: 0 unvisited, 1 on the current path, 2 done
	private boolean hasCycle(int c, int[] state) {
		if (state[c] != 0) {
			return state[c] == 1;
		}
		state[c] = 1;
		for (int b = 0; b < before.length; b++) {
			if (before[c][b] && hasCycle(b, state)) {
				return true;
			}
		}
		state[c] = 2;
		return false;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer().append(before.length).append(':');
		String sep = "";
		for (int c = 0; c < before.length; c++) {
			for (int b = 0; b < before.length; b++) {
				if (before[c][b]) {
					sb.append(sep).append(c).append('>').append(b);
					sep = ",";
				}
			}
		}
		return sb.toString();
	}
}
