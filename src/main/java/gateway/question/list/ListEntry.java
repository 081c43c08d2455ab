package gateway.question.list;

import java.io.Serializable;

/** One entry of a list question: an answer text and the credit (0..1) it earns. */
public class ListEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	public final String answer;
	public final double credit;

	public ListEntry(String answer, double credit) {
		this.answer = answer;
		this.credit = credit;
	}
}
