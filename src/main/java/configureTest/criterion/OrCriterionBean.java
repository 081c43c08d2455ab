package configureTest.criterion;

/**
 * One entry of the prerequisite text: assignment position (-1 unresolved), has word and keyword.
 */
public class OrCriterionBean {
	private final int assignmentIndex;
	private final int hasIndex;
	private final int keywordIndex;

	OrCriterionBean(int assignmentIndex, int hasIndex, int keywordIndex) {
		this.assignmentIndex = assignmentIndex;
		this.hasIndex = hasIndex;
		this.keywordIndex = keywordIndex;
	}

	public int getAssignmentIndex() {
		return assignmentIndex;
	}

	public int getHasIndex() {
		return hasIndex;
	}

	public int getKeywordIndex() {
		return keywordIndex;
	}
}
