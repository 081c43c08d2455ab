/*
 * Holds one group's settings and an ordered list of QuestionRef, built from question ids and
 * turned back into ids, or into a QuestionGroupDTO for saving. Id 0 marks a group not yet stored;
 * setId records the id once it is saved.
 */
package gateway;

import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;

import java.util.ArrayList;
import java.util.List;

/**
 * One group of an assignment: select of its questions are drawn, each worth weighting.
 */
public class QuestionGroup {
	private long id;
	private final String name;
	private final int select;
	private final int weighting;
	/**
	 * Keeps the order and any duplicates of the given ids.
	 */
	private final List<QuestionRef> refs = new ArrayList<QuestionRef>();

	QuestionGroup(long id, String name, int select, int weighting, List<Long> questionIds) {
		this.id = id;
		this.name = name;
		this.select = select;
		this.weighting = weighting;
		for (Long q : questionIds) {
			refs.add(new QuestionRef(q.longValue()));
		}
	}

	QuestionGroup(QuestionGroupDTO dto, List<Long> questionIds) {
		this(dto.getId(), dto.getName(), dto.getSelect(), dto.getWeighting(), questionIds);
	}

	public int size() {
		return refs.size();
	}

	public QuestionRef get(int j) {
		return refs.get(j);
	}

	/**
	 * Number of questions drawn, never more than the group holds.
	 */
	public int getSelect() {
		// Example: select 5 on 3 questions draws 3.
		return Math.min(select, refs.size());
	}

	public int getWeighting() {
		return weighting;
	}

	long getId() {
		return id;
	}

	String getName() {
		return name;
	}

	List<Long> getQuestionIds() {
		List<Long> ids = new ArrayList<Long>();
		for (QuestionRef r : refs) {
			ids.add(r.getQuestionId());
		}
		return ids;
	}

	QuestionGroupDTO toDTO(long assignmentId, int orderId) {
		QuestionGroupDTO dto = new QuestionGroupDTO();
		dto.setId(id);
		dto.setAssignmentId(assignmentId);
		dto.setOrderId(orderId);
		dto.setName(name);
		// The raw select is stored, not the capped value getSelect returns.
		dto.setSelect(select);
		dto.setWeighting(weighting);
		return dto;
	}

	void setId(long id) {
		this.id = id;
	}

	QuestionGroup copy(boolean makeTransient) {
		// New refs are built from the ids, so the copy loads its questions separately;
		// makeTransient gives the copy id 0.
		return new QuestionGroup(makeTransient ? 0 : id, name, select, weighting, getQuestionIds());
	}
}
