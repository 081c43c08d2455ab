/*
 * Drives the assignment edit action as the class instructor through a fake Struts harness. Each
 * test checks the forward path returned, the form, the assignment copy kept in the session, the
 * summary bean in the request attributes, and what the class configuration stores. Each test first
 * opens the editor with assignmentId, which fills the form and puts the copy in the session, then
 * posts tab changes. Edits reach stored() only on save.
 */
package com.tallezo.mapleta.contentmanager.assignment;

import static org.junit.Assert.*;

import com.tallezo.mapleta.contentmanager.assignment.bean.SummaryBean;
import com.tallezo.mapleta.contentmanager.assignment.bean.SummaryQuestionBean;
import com.tallezo.mapleta.contentmanager.assignment.struts.action.AssignmentEditAction;
import com.tallezo.mapleta.contentmanager.assignment.struts.actionform.AssignmentEditForm;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.pm.dto.AssignmentAdvancedPolicyDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.utilities.struts.FakeStruts;

import gateway.Assignment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionMapping;
import org.junit.Before;
import org.junit.Test;

/**
 * The assignment editor of an instructor's launched session: the policy tab, the summary and the
 * save, through the mapping /contentmanager/EditAssignment.
 */
public class AssignmentEditorTest {

	private static final long START = 1893456000000L, END = 1896134400000L, RESTRICT = 1896220800000L;
	private final ActionMapping m = FakeStruts.mapping("assignmentEditForm", false, null, null,
			"policy", "summary", "assignmentEditDefaultExitForward");
	private UserDTO prof;
	private ClassDTO c;
	private Assignment quiz;
	private FakeStruts web;
	private AssignmentEditForm form;

	@Before
	public void setUp() throws Exception {
		String n = Long.toString(System.nanoTime(), 36);
		prof = FakeStruts.user(n + "p", "Pat", "Prof");
		c = FakeStruts.klass(prof);
		long choice = FakeStruts.question(c, false), essay = FakeStruts.question(c, true);
		// Group 0 holds the choice question, group 1 the essay then the choice, and group 2
		// nothing. The summary assertions rely on this order, as in the one-entry sublist of group
		// 1 and the empty-group warning of group 2.
		quiz = FakeStruts.assignment(c, "name=Quiz\nmode=1\ngroups=3\ngroup.0.questions=" + choice
				+ "\ngroup.1.questions=" + essay + "," + choice + "\ngroup.2.questions=\n");
		web = new FakeStruts(prof, c.getCid());
	}

	/**
	 * A new form each time, kept in the field so the tests and postPolicy can read what the action
	 * wrote into it.
	 */
	private String post(String... params) throws Exception {
		form = new AssignmentEditForm();
		return web.run(new AssignmentEditAction(), m, form, params).getPath();
	}

	/** The policy tab as the page posts it back: every field of the form just shown, then the changes. */
	private String postPolicy(String... changes) throws Exception {
		// Reads the form of the previous post, so postPolicy must come after a post has opened the
		// editor.
		AssignmentEditForm shown = form;
		List<String> p = new ArrayList<String>();
		String[] fields = { "fromTab", "3", "modeOrdinal", "" + shown.getModeOrdinal(), "startDate", "" + shown.getStartDate(),
			"endDate", "" + shown.getEndDate(), "restrictDate", "" + shown.getRestrictDate(), "timeLimit", "" + shown.getTimeLimit(),
			"passingScore", "" + shown.getPassingScore(), "quPerPage", "" + shown.getQuPerPage(), "maxAttempts", "" + shown.getMaxAttempts(),
			"showComment", "" + shown.getShowComment(), "showAnswer", "" + shown.getShowAnswer(), "visible", "" + shown.isVisible(),
			"forceGrade", "" + shown.isForceGrade(), "address", shown.getAddress() };
		// Merges the two flat key, value lists. A key found at an even index has its value
		// overwritten; otherwise the pair is appended, because a match at an odd index is a value.
		// For example, maxAttempts 0 from the form becomes 2.
		for (String[] kv : new String[][] { fields, changes }) {
			for (int i = 0; i < kv.length; i += 2) {
				int at = p.indexOf(kv[i]);
				if (at >= 0 && at % 2 == 0) {
					p.set(at + 1, kv[i + 1]);
				} else {
					p.add(kv[i]);
					p.add(kv[i + 1]);
				}
			}
		}
		return post(p.toArray(new String[0]));
	}

	/**
	 * The copy under edit, held in the session until a save removes it.
	 */
	private Assignment edited() {
		return (Assignment) web.sessionAttrs.get("assignment");
	}

	private Assignment stored() {
		return SystemConf.getClassConf(c).getAssignmentByAssignmentClassId(quiz.getAssignmentClassId());
	}

	private SummaryBean summary() {
		return (SummaryBean) web.attrs.get("summary");
	}

	@Test
	public void openEditSummarizeAndSaveThePolicy() throws Exception {
		// Opening returns the policy tab with the form filled from the assignment: mode 1, no end
		// date as -1 and no attempt limit as 0.
		assertEquals("policy", post("assignmentId", "" + quiz.getAssignmentClassId()));
		assertEquals(quiz.getAssignmentClassId(), form.getAssignmentId());
		assertEquals(Long.valueOf(quiz.getAssignmentClassId()), web.sessionAttrs.get("assignmentId"));
		assertEquals(1, form.getModeOrdinal());
		assertEquals(-1, form.getEndDate());
		assertEquals(0, form.getMaxAttempts());

		// Changes posted while switching to the summary tab reach only the session copy and the
		// summary, so the stored assignment still has no time limit.
		assertEquals("summary", postPolicy("selectedTab", "4", "startDate", "" + START, "endDate", "" + END, "forceGrade", "true",
				"timeLimit", "30", "passingScore", "1", "maxAttempts", "2", "showComment", "3"));
		assertEquals("30 minutes", summary().getTimeLimit().getText());
		assertEquals("Quiz", summary().getAsgn_name().getText());
		assertEquals(3, summary().getQuestions().size());
		// The essay question heads group 1, and the choice question after it forms the group's
		// one-entry sublist.
		assertEquals(1, summary().getQuestions().get(1).getSublist().size());
		assertFalse(stored().isTimeLimited());

		assertEquals("policy", post("fromTab", "4", "selectedTab", "3"));
		assertEquals(30, form.getTimeLimit());
		assertEquals(END, form.getEndDate());
		assertEquals(2, form.getMaxAttempts());

		// Saving forwards to the exit path, drops the session copy and stores the policy. The
		// attempt limit of 2 is kept as one advanced-policy entry whose keyword is 2.
		assertEquals("assignmentEditDefaultExitForward", post("fromTab", "4", "actionID", "save"));
		assertNull(web.sessionAttrs.get("assignment"));
		assertEquals("30 minutes", summary().getTimeLimit().getText());
		Assignment saved = stored();
		assertEquals(30, saved.getTimeLimit());
		assertEquals(new Date(START), saved.getStart());
		assertEquals(new Date(END), saved.getEnd());
		assertTrue(saved.isForceGrade());
		assertEquals(3, saved.getShowComment());
		assertEquals(1, saved.getAdvancedPolicy().size());
		assertEquals(2, saved.getAdvancedPolicy().get(0).getKeyword());

		// An unknown assignment id leaves an error under the Struts error key and builds no
		// summary.
		post("assignmentId", "999999999");
		assertNotNull(web.attrs.get(Globals.ERROR_KEY));
		assertNull(summary());
	}

	@Test
	public void processAppliesTheRulesOfThePolicyTab() throws Exception {
		post("assignmentId", "" + quiz.getAssignmentClassId());
		postPolicy("maxAttempts", "3", "endDate", "" + END, "forceGrade", "true", "restrictDate", "" + RESTRICT);
		// An attempt limit of 3 becomes one advanced-policy entry with keyword 3, bound to the
		// assignment's content id. With an end date set, forced grading holds, and the restrict
		// date turns on delayed feedback.
		List<AssignmentAdvancedPolicyDTO> limit = edited().getAdvancedPolicy();
		assertEquals(1, limit.size());
		assertEquals(3, limit.get(0).getKeyword());
		assertEquals(quiz.getContentId(), limit.get(0).getAssignmentId());
		assertFalse(limit.get(0).has());
		assertTrue(edited().isForceGrade());
		assertTrue(edited().isDelayedFeedback());
		assertEquals(new Date(RESTRICT), edited().getRestrictFeedbackDate());
		assertEquals(3, form.getMaxAttempts());

		// an end date cleared takes the forced grading with it; no restrict date, no delayed feedback
		postPolicy("endDate", "-1", "restrictDate", "-1");
		assertNull(edited().getEnd());
		assertFalse(edited().isForceGrade());
		assertFalse(edited().isDelayedFeedback());
		// The attempt limit outlives the cleared dates; only maxAttempts -1 removes its entry.
		assertEquals(1, edited().getAdvancedPolicy().size());
		postPolicy("maxAttempts", "-1");
		assertTrue(edited().getAdvancedPolicy().isEmpty());

		// while a student has an active attempt, start date and mode stay
		SystemConf.getClassConf(c).getStudent(FakeStruts.user("s" + System.nanoTime(), "Sam", "Student").getUid()).getNewActive(quiz, null).save();
		postPolicy("modeOrdinal", "0", "startDate", "" + START);
		assertTrue(form.isActive());
		assertEquals(1, edited().getModeOrdinal());
		assertNull(edited().getStart());
	}

	@Test
	public void aFormKeptInTheSessionTakesUntickedBoxesAsFalse() throws Exception {
		post("assignmentId", "" + quiz.getAssignmentClassId());
		// The same form object is reused across two runs. The second run omits the checkboxes, as
		// a browser does for unticked boxes, and each must then read as false.
		AssignmentEditForm kept = new AssignmentEditForm();
		web.run(new AssignmentEditAction(), m, kept, "fromTab", "3", "modeOrdinal", "1", "showCurrentGrade", "true",
				"allowResubmitQuestion", "true", "useLockdown", "true");
		assertTrue(edited().isShowCurrentGrade());
		web.run(new AssignmentEditAction(), m, kept, "fromTab", "3", "modeOrdinal", "1");
		assertFalse(edited().isShowCurrentGrade());
		assertFalse(edited().isAllowResubmitQuestion());
		assertFalse(edited().isUseLockdown());
	}

	@Test
	public void summaryWarns() throws Exception {
		post("assignmentId", "" + quiz.getAssignmentClassId());
		postPolicy("selectedTab", "4", "passingScore", "1");
		assertFalse(summary().isWarningShown());
		assertNull(summary().getQuestions().get(0).getWarning());
		assertEquals("Passing score 1 of 3", summary().getPassingScore().getText());
		// Group 2 has no questions, so its entry has no label and carries the empty-group warning.
		SummaryQuestionBean empty = summary().getQuestions().get(2);
		assertNull(empty.getLabel());
		assertEquals("This question group is empty.", empty.getWarning());

		// Edits made straight on the session copy show up in the next summary. It warns on the
		// blank name, on a passing score above the total and on email notification, and shows mode
		// 2 as Practice.
		edited().setName(" ");
		edited().setAddress(null);
		postPolicy("selectedTab", "4", "passingScore", "5", "modeOrdinal", "2", "emailNotified", "true");
		SummaryBean s = summary();
		assertTrue(s.isWarningShown());
		assertTrue(s.getAsgn_name().isWarning());
		assertEquals("Warning: The assignment has no name.", s.getAsgn_name().getText());
		assertEquals("Warning: The passing score is higher than the total of the assignment.", s.getPassingScore().getText());
		assertTrue(s.getEmail().isWarning());
		assertEquals("Practice", s.getAsgn_mode().getText());
		// the essay question, first of its group, is graded by the instructor
		assertEquals("This question is graded by the instructor, which a Practice assignment does not do.",
				s.getQuestions().get(1).getWarning());
		assertNull(s.getQuestions().get(1).getSublist().get(0).getWarning());

		postPolicy("selectedTab", "4", "modeOrdinal", "-1");
		assertTrue(summary().getAsgn_mode().isWarning());
	}
}
