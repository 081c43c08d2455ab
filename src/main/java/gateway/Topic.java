package gateway;

import gateway.question.Question;

import java.util.List;

/**
 * The questions of one topic of a file question bank.
 */
public class Topic {
	private final List<Question> questions;

	public Topic(List<Question> questions) {
		this.questions = questions;
	}

	public int size() {
		return questions.size();
	}

	public Question question(int j) {
		return questions.get(j);
	}
}
