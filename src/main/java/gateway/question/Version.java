package gateway.question;

import gateway.question.random.RandomizationVariables;

import java.io.Serializable;

/**
 * One version of a question: the algorithm's variables and the type's own part (e.g. a choice
 * permutation), kept with the answer sheet.
 */
public class Version implements Serializable {

	private static final long serialVersionUID = 1L;

	private RandomizationVariables randomization = new RandomizationVariables();
	private String local = "*";
	private String errorMessage;

	public Version() {
	}

	public RandomizationVariables getRandomization() {
		return randomization;
	}

	public void setRandomization(RandomizationVariables randomization) {
		this.randomization = randomization == null ? new RandomizationVariables() : randomization;
	}

	public String getLocal() {
		return local;
	}

	public void setLocal(String local) {
		this.local = local;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
