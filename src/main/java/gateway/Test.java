package gateway;

import java.util.List;

/**
 * The topics of a file question bank.
 */
public class Test {
	private final List<Topic> topics;

	public Test(List<Topic> topics) {
		this.topics = topics;
	}

	public int size() {
		return topics.size();
	}

	public Topic topic(int i) {
		return topics.get(i);
	}
}
