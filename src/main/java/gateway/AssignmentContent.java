/*
 * Holds one assignment's row and its ordered list of question groups, and moves them between three
 * places. The database is one: refresh loads them, and makePersistent and delete write them inside
 * a transaction. A Properties export is another: saveTo writes it, and the four-argument
 * constructor reads it back, resolving bank references. Another instance is the third, filled by
 * cloneTo. On save, each group's position in the list becomes its stored order id. Questions are
 * kept in separate group-map rows keyed by group id, so a group is saved and given its id before
 * its questions are written.
 */
package gateway;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.QuestionDTO;
import com.tallezo.mapleta.pm.dto.QuestionGroupDTO;

import configureTest.CreateModule;
import configureTest.ManageModules;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The content of an assignment: its AssignmentDTO row and its ordered question groups. Exported
 * under the keys groups and group.&lt;i&gt;.name|select|weighting|questions.
 */
public class AssignmentContent {
	private static Log log = LogFactory.getLog(AssignmentContent.class);
	private AssignmentDTO dto;
	/**
	 * Position i is saved as order id i and exported under the key prefix group.i., so reordering
	 * this list reorders the assignment.
	 */
	private List<QuestionGroup> groups = new ArrayList<QuestionGroup>();

	public AssignmentContent() {
		dto = new AssignmentDTO();
	}

	/**
	 * The stored content of that row.
	 */
	AssignmentContent(AssignmentDTO dto) {
		this.dto = dto;
		// Loads the groups of a stored row; for id 0 nothing is loaded and the list stays empty.
		refresh();
	}

	public AssignmentContent(AssignmentDTO dto, Properties p, ClassConf cc) {
		this(dto, p, cc, null);
	}

	/**
	 * Content of an imported assignment: the groups written by saveTo; a bank:ref question
	 * reference is resolved through banks, a plain number is a question id.
	 */
	public AssignmentContent(AssignmentDTO dto, Properties p, ClassConf cc, Map<String, ManageModules.BankDef> banks) {
		this.dto = dto;
		// An imported row without an owning class is given the importing class.
		if (dto.getClassDTO() == null) {
			dto.setClassDTO(cc.getClassDTO());
		}
		// A missing groups key means no groups; a non-numeric value throws NumberFormatException.
		int n = Integer.parseInt(p.getProperty("groups", "0").trim());
		for (int i = 0; i < n; i++) {
			String key = "group." + i + ".";
			List<Long> ids = new ArrayList<Long>();
			StringTokenizer st = new StringTokenizer(p.getProperty(key + "questions", ""), ",");
			while (st.hasMoreTokens()) {
				// Unresolvable bank references come back null and are dropped, so a group can hold
				// fewer questions than were listed.
				Long id = resolve(st.nextToken().trim(), banks);
				if (id != null) {
					ids.add(id);
				}
			}
			// The group gets id 0, so makePersistent stores it as a new row; select defaults to
			// the number of resolved questions, weighting to 1, and a missing name stays null.
			groups.add(new QuestionGroup(0, p.getProperty(key + "name"),
					Integer.parseInt(p.getProperty(key + "select", "" + ids.size()).trim()),
					Integer.parseInt(p.getProperty(key + "weighting", "1").trim()), ids));
		}
	}

	private static Long resolve(String ref, Map<String, ManageModules.BankDef> banks) {
		// The last colon splits bank name from key, so "algebra:q7" looks up key "q7" in bank
		// "algebra", and a bank name may itself contain colons.
		int colon = ref.lastIndexOf(':');
		if (colon < 0) {
			// Without a colon the token must be a plain id, otherwise NumberFormatException ends
			// the whole import.
			return Long.valueOf(ref);
		}
		// With no bank map, every bank reference is unresolved and logged.
		ManageModules.BankDef bank = banks == null ? null : banks.get(ref.substring(0, colon));
		Long id = bank == null ? null : bank.get(ref.substring(colon + 1));
		if (id == null) {
			log.warn("Unresolved question reference " + ref);
		}
		return id;
	}

	public AssignmentDTO getAssignmentDTO() {
		return dto;
	}

	public long getId() {
		return dto.getId();
	}

	public String getName() {
		return dto.getName();
	}

	public void setName(String name) {
		dto.setName(name);
	}

	public Date getLastModified() {
		return dto.getLastModified();
	}

	public void setLastModified(Date d) {
		dto.setLastModified(d);
	}

	public void addQuestionGroup(int index, QuestionGroup g) {
		groups.add(index, g);
	}

	public void addQuestionGroup(QuestionGroup g) {
		groups.add(g);
	}

	/**
	 * Null for an index out of range.
	 */
	public QuestionGroup getQuestionGroup(int i) {
		return i >= 0 && i < groups.size() ? groups.get(i) : null;
	}

	public void setQuestionGroup(int i, QuestionGroup g) {
		// Unlike getQuestionGroup, this and removeQuestionGroup throw IndexOutOfBoundsException
		// for a bad index.
		groups.set(i, g);
	}

	public QuestionGroup removeQuestionGroup(int i) {
		return groups.remove(i);
	}

	public int size() {
		return groups.size();
	}

	public Iterable<QuestionGroup> getQuestions() {
		// Returns the list itself, not a copy, so removals through its iterator change this
		// content.
		return groups;
	}

	public boolean hasQuestion(long questionId) {
		for (QuestionGroup g : groups) {
			for (int j = 0; j < g.size(); j++) {
				// A question counts when either its stored id or its latest revision matches;
				// getLatestRevision may load the question from the database on first use.
				if (g.get(j).getQuestionId() == questionId || g.get(j).getLatestRevision() == questionId) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Deep copy into target, which keeps its owning class; with makeTransient every id becomes 0.
	 */
	public void cloneTo(AssignmentContent target, boolean makeTransient) {
		AssignmentDTO t = target.dto;
		t.setId(makeTransient ? 0 : dto.getId());
		t.setName(dto.getName());
		t.setTotalPoints(dto.getTotalPoints());
		t.setWeighting(dto.getWeighting());
		t.setLastModified(dto.getLastModified());
		// A fresh list of copied groups, so later edits to either content's groups do not reach
		// the other.
		target.groups = new ArrayList<QuestionGroup>();
		for (QuestionGroup g : groups) {
			target.groups.add(g.copy(makeTransient));
		}
	}

	/**
	 * Saves the row, the group rows in order and their question rows, inside the caller's
	 * transaction.
	 */
	public void makePersistent() throws Exception {
		ServiceFactory.beginTransaction();
		try {
			// The timestamp is set before the save so the stored row carries it.
			dto.setLastModified(new Date());
			ServiceFactory.assignmentService().save(dto);
			// Ids of the groups still listed, with unsaved groups adding 0. Stored groups not in
			// this set are deleted: with stored groups 5 and 7 and a list holding 5 and a new
			// group, group 7 and its question rows go.
			Set<Long> kept = new HashSet<Long>();
			for (QuestionGroup g : groups) {
				kept.add(g.getId());
			}
			for (QuestionGroupDTO stored : ServiceFactory.questionGroupService().findByAssignmentId(dto.getId())) {
				if (!kept.contains(stored.getId())) {
					deleteGroup(stored);
				}
			}
			for (int i = 0; i < groups.size(); i++) {
				QuestionGroup g = groups.get(i);
				QuestionGroupDTO gdto = g.toDTO(dto.getId(), i);
				ServiceFactory.questionGroupService().save(gdto);
				// The id is copied back so that the next save's kept set and map lookups match
				// this group's stored row.
				g.setId(gdto.getId());
				List<Long> ids = g.getQuestionIds();
				List<Long> stored = ServiceFactory.questionGroupMapService().findQuestionIdsByGroupId(gdto.getId());
				// The comparison is order-sensitive, so the same questions in a new order also
				// rewrite the map. All stored rows are removed, then the ids are added in list
				// order with duplicates dropped, so [3, 8, 3] is stored as [3, 8].
				if (!ids.equals(stored)) {
					for (Long q : stored) {
						ServiceFactory.questionGroupMapService().removeQuestionFromGroup(question(q), gdto);
					}
					for (Long q : new LinkedHashSet<Long>(ids)) {
						ServiceFactory.questionGroupMapService().addQuestionToGroup(question(q), gdto);
					}
				}
			}
			ServiceFactory.commitTransaction();
		} catch (Exception e) {
			// Any failure rolls back the whole save and is rethrown unchanged.
			ServiceFactory.rollbackTransaction();
			throw e;
		}
	}

	/**
	 * Deletes the row, its group rows and their question rows, inside the caller's transaction.
	 */
	public void delete() throws Exception {
		ServiceFactory.beginTransaction();
		try {
			// Each group's question rows go first, then the group row, and the assignment row
			// last.
			for (QuestionGroupDTO stored : ServiceFactory.questionGroupService().findByAssignmentId(dto.getId())) {
				deleteGroup(stored);
			}
			ServiceFactory.assignmentService().delete(dto);
			ServiceFactory.commitTransaction();
		} catch (Exception e) {
			ServiceFactory.rollbackTransaction();
			throw e;
		}
	}

	private static void deleteGroup(QuestionGroupDTO g) throws ServiceProviderException {
		for (Long q : ServiceFactory.questionGroupMapService().findQuestionIdsByGroupId(g.getId())) {
			ServiceFactory.questionGroupMapService().removeQuestionFromGroup(question(q), g);
		}
		ServiceFactory.questionGroupService().delete(g);
	}

	/**
	 * A stub carrying only the object id, which is all the map service calls here are given.
	 */
	private static QuestionDTO question(Long id) {
		QuestionDTO q = new QuestionDTO();
		q.setObjectId(id.longValue());
		return q;
	}

	/**
	 * Whether test records of this content may exist in that class (true when unknown).
	 */
	public boolean isInClassGradebook(long classId) {
		try {
			return ServiceFactory.testRecordService().getCountByAssignmentInClass(classId, getId()) > 0;
		} catch (ServiceProviderException e) {
			// A lookup failure answers true, so callers treat the content as possibly in use.
			return true;
		}
	}

	/**
	 * Whether grade-report snapshot maps of this content may exist in that class (true when
	 * unknown).
	 */
	public boolean isInClassGradeReport(long classId) {
		try {
			return ServiceFactory.snapshotGroupAssignmentMapService().isAssignmentInSnapshotGroupsInClass(classId, getId());
		} catch (ServiceProviderException e) {
			return true;
		}
	}

	/**
	 * Reloads the groups from the database; an unsaved content keeps its groups.
	 */
	public void refresh() {
		if (getId() == 0) {
			return;
		}
		try {
			// Loaded into a separate list and swapped in only on success, so a failed load leaves
			// the current groups untouched.
			List<QuestionGroup> loaded = new ArrayList<QuestionGroup>();
			for (QuestionGroupDTO g : ServiceFactory.questionGroupService().findByAssignmentId(getId())) {
				loaded.add(new QuestionGroup(g, ServiceFactory.questionGroupMapService().findQuestionIdsByGroupId(g.getId())));
			}
			groups = loaded;
		} catch (ServiceProviderException e) {
			log.error("Cannot load the question groups of assignment " + getId(), e);
		}
	}

	public void saveTo(Properties p, Map<Long, CreateModule.QuestionMapEntry> map) {
		// Writes the keys the four-argument constructor reads back.
		p.put("groups", "" + groups.size());
		for (int i = 0; i < groups.size(); i++) {
			QuestionGroup g = groups.get(i);
			String key = "group." + i + ".";
			// A null name is left out; reading it back then gives a null name.
			if (g.getName() != null) {
				p.put(key + "name", g.getName());
			}
			// getSelect is capped at the group size, so a group of 3 questions with select 5 is
			// written as 3.
			p.put(key + "select", "" + g.getSelect());
			p.put(key + "weighting", "" + g.getWeighting());
			StringBuffer sb = new StringBuffer();
			for (Long q : g.getQuestionIds()) {
				CreateModule.QuestionMapEntry e = map == null ? null : map.get(q);
				// A question with a map entry is written as that entry's text, others as the bare
				// id: ids [12, 40] with only 40 mapped give "12," followed by the entry.
				sb.append(sb.length() == 0 ? "" : ",").append(e == null ? q.toString() : e.toString());
			}
			p.put(key + "questions", sb.toString());
		}
	}
}
