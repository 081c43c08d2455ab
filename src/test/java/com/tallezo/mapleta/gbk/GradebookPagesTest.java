/*
 * Builds once, in the shared database, a class with an instructor, students and two assignments,
 * plus test records and answer items inserted by plain SQL. It then runs the gradebook tiles and
 * actions through FakeWeb, with a Context and a ViewSearchForm in the session. The tests check
 * grades per result type and active filter, how grade lists merge rows into lines, the assignment
 * information counts and the item statistics. The fixture is static, so every test reads the same
 * records.
 */
package com.tallezo.mapleta.gbk;

import static org.junit.Assert.*;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.gbk.questionStatistics.ItemStatisticsAction;
import com.tallezo.mapleta.gbk.questionStatistics.ItemStatisticsUtil.ISItemRef;
import com.tallezo.mapleta.gbk.questionStatistics.ItemStatisticsUtil.IRDataBean;
import com.tallezo.mapleta.gbk.struts.actionform.ViewSearchForm;
import com.tallezo.mapleta.gbk.studentgrades.gradeList.AvgStudentGradeList;
import com.tallezo.mapleta.gbk.studentgrades.gradeLine.StudentGrade;
import com.tallezo.mapleta.gbk.studentgrades.gradeLine.StudentGradeLine;
import com.tallezo.mapleta.gbk.studentgrades.tiles.StudentGrades;
import com.tallezo.mapleta.gbk.view.gradeTable.GradeLine;
import com.tallezo.mapleta.gbk.view.gradeTable.GradeList;
import com.tallezo.mapleta.gradebook.struts.action.AssignmentInfoAction;
import com.tallezo.mapleta.gradebook.tiles.AssignmentInfo;
import com.tallezo.mapleta.gradebook.tiles.AssignmentInfo.AssignmentInfoBean;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.factory.jdbc.JdbcSessionFactory;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.FakeWeb;

import gateway.Assignment;
import gateway.ClassConf;
import gateway.question.Question;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.tiles.ComponentContext;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The gradebook pages of a class, over attempts stored as the student modules store them.
 */
public class GradebookPagesTest {
	private static ClassDTO c;
	private static UserDTO teacher, u1, u2;
	private static Assignment a, b;
	private static long mc;

	/** Assignment a: a multiple-choice group and an essay group (total 2); b: one multiple-choice group (total 1). */
	@BeforeClass
	public static void attempts() throws Exception {
		teacher = user();
		u1 = user();
		u2 = user();
		c = new ClassDTO();
		c.setName("gbk " + System.nanoTime());
		c.setInstructorId(teacher.getId());
		ServiceFactory.classesService().persistClassDefinition(new ClassConf(c), true);
		mc = question("mode", "Non Permuting Multiple Choice", "question", "Pick", "choice.1", "x", "choice.2", "y", "choice.3", "z",
				"answer", "1");
		long essay = question("mode", "Essay", "question", "Discuss");
		// Group strings are select/weighting/ids: here one question of weighting 1 per group.
		a = assignment("A", "1/1/" + mc, "1/1/" + essay);
		b = assignment("B", "1/1/" + mc);
		// u1 has finished A twice, scoring 2.0 on day 1 and 1.0 on day 2, and u2 once with 0.0.
		// The ids of these three records receive the answer items below.
		long r1 = record(u1, a, false, 1, 2.0), r2 = record(u1, a, false, 2, 1.0), r4 = record(u2, a, false, 1, 0.0);
		record(u1, b, false, 1, 1.0);
		UserDTO u3 = user(); // a student who took b and has only begun a
		record(u3, b, false, 1, 1.0);
		// Records in progress carry a null score: this one of u3 on A, and u2's on day 3.
		record(u3, a, true, 1, null);
		record(u2, a, true, 3, null);
		// r1's choice response "0" is graded 1 and r2's "1" is graded 0. Each record also holds an
		// essay answer, which the item statistics list.
		item(r1, 0, 1, "Non Permuting Multiple Choice", "0");
		item(r1, 1, 1, "Essay", "e1");
		item(r2, 0, 0, "Non Permuting Multiple Choice", "1");
		item(r2, 1, 0, "Essay", "e2");
		// left unanswered: no response and no stored type
		item(r4, 0, 0, null, null);
		item(r4, 1, 0, "Essay", "e4");
	}

	@Test
	public void studentGradesAreGroupedByResultType() throws Exception {
		// u1's finished A scores are 2.0 and 1.0. Type 1 averages them to 1.5, type 4 lists both,
		// and types 0, 2 and 3 each keep one: 2.0, 1.0 and 2.0. B has a single 1.0 in every type.
		assertEquals("[A 2.0, B 1.0]", grades(teacher, u1, 0, -1).toString());
		assertEquals("[A 2.0, A 1.0, B 1.0]", grades(teacher, u1, 4, -1).toString());
		assertEquals("[A 1.5, B 1.0]", grades(teacher, u1, 1, -1).toString());
		assertEquals("[A 1.0, B 1.0]", grades(teacher, u1, 2, -1).toString());
		assertEquals("[A 2.0, B 1.0]", grades(teacher, u1, 3, -1).toString());
		// attempts in progress only: their grades are hidden
		assertEquals("[A hidden]", grades(teacher, u2, 4, 0).toString());
		// With active 1, only u2's finished 0.0 remains; with -1 both appear, as the student's own
		// view below shows.
		assertEquals("[A 0.0]", grades(teacher, u2, 4, 1).toString());
		// a student sees only his own grades, whatever uid he asks for
		assertEquals("[A 0.0, A null]", grades(u2, u1, 4, -1).toString());
	}

	/** Rows in the layouts of the averages query and of the external grades. */
	@Test
	public void gradeListsKeepEachRunOnOneLine() throws Exception {
		// An averages row holds the assignment id, the class id, two names, the average and two
		// booleans. Two identical rows collapse to a single grade line.
		Object[] avg = {a.getContentId(), c.getCid(), "C", "A", 1.5, false, true};
		AvgStudentGradeList list = new AvgStudentGradeList(25, SystemConf.getClassConf(c));
		list.parseRecords(Arrays.asList(avg, avg.clone()));
		assertEquals(1, list.getGradeLines().size());
		// The two identical external rows share one line holding two grades. The row that differs
		// in its first value and score gets its own line, giving three lines in all, of which the
		// second holds the two grades.
		Object[] ext = {5, "C", 7, "X", 1.0, 2.0, null};
		list.parseExternalRecords(Arrays.asList(ext, ext.clone(), new Object[] {6, "C", 7, "X", 0.0, 2.0, null}));
		assertEquals(3, list.getGradeLines().size());
		assertEquals(2, ((StudentGradeLine) list.getGradeLines().get(1)).getGrades().size());
	}

	@Test
	public void assignmentInformationCountsTheAttempts() throws Exception {
		FakeWeb w = web(teacher, "INSTRUCTOR", 0, -1).param("assignmentId", "" + a.getContentId());
		assertNotNull(new AssignmentInfoAction().execute(mapping(), (ViewSearchForm) w.session.getAttribute("viewSearchForm"), w.request, w.response));
		assertEquals(a.getContentId(), ((AssignmentDTO) w.attrs.get("asgn")).getId());
		ComponentContext tile = new ComponentContext();
		new AssignmentInfo().execute(tile, w.request, w.response, null);
		AssignmentInfoBean info = (AssignmentInfoBean) tile.getAttribute("infoBean");
		// u1's 2.0 and u2's 0.0 appear as 100 and 0 percent of A's total of 2, averaging 50 over
		// one attempt per student. The active count is the two in-progress records, u2's and u3's.
		assertEquals(Arrays.asList(100.0, 0.0), w.attrs.get("assignment_graph_data"));
		assertEquals(2, info.getNumAttempts());
		assertEquals(1.0, info.getAvgNumAttempts(), 1e-9);
		assertEquals(50.0, info.getClassAvg(), 1e-9);
		assertEquals(2, info.getActiveCount());
		assertEquals("AssignmentInfoBean.passfail.not.msg", info.getPassFail());

		FakeWeb missing = web(teacher, "INSTRUCTOR", 0, -1).param("assignmentId", "999999");
		assertNull(new AssignmentInfoAction().execute(mapping(), null, missing.request, missing.response));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void itemStatisticsCountChoicesAndListEssays() throws Exception {
		// Result type 4 takes every finished attempt on A: r1, r2 and r4.
		FakeWeb w = web(teacher, "INSTRUCTOR", 4, -1).param("assignmentId", "" + a.getContentId());
		new ItemStatisticsAction().execute(mapping(), (ViewSearchForm) w.session.getAttribute("viewSearchForm"), w.request, w.response);
		long id = a.getContentId();
		ISItemRef choice = new ISItemRef(id, 0, 0), essay = new ISItemRef(id, 1, 0);
		// r1's response "0" and r2's "1" add one each, and r4, with no response, adds none. Only
		// r1 is graded 1, hence one correct out of three.
		assertEquals(Arrays.asList(1, 1, 0), Arrays.asList(((Map<ISItemRef, Integer[]>) w.attrs.get("mcResponses")).get(choice)));
		IRDataBean counts = ((Map<ISItemRef, IRDataBean>) w.attrs.get("itemResponseStats")).get(choice);
		assertEquals(3, counts.getAttempts());
		assertEquals(1, counts.getCorrect());
		// every essay answer is kept
		List<String> answers = Arrays.asList(((Map<ISItemRef, String[]>) w.attrs.get("essayResponses")).get(essay));
		assertEquals(3, answers.size());
		assertTrue(answers.containsAll(Arrays.asList("e1", "e2", "e4")));
	}

	/** "name score" per grade, "hidden" where the grade is not shown. */
	private static List<String> grades(UserDTO signedIn, UserDTO student, int resultType, int active) throws Exception {
		// The role follows whether the signed-in user is the teacher; the uid parameter names the
		// student asked for.
		FakeWeb w = web(signedIn, signedIn == teacher ? "INSTRUCTOR" : "STUDENT", resultType, active).param("uid", student.getUid());
		ComponentContext tile = new ComponentContext();
		new StudentGrades().execute(tile, w.request, w.response, null);
		List<String> out = new ArrayList<String>();
		for (GradeLine line : ((GradeList) tile.getAttribute("gradeList")).getGradeLines()) {
			for (StudentGrade g : ((StudentGradeLine) line).getGrades()) {
				out.add(((StudentGradeLine) line).getAssignmentName() + " " + (g.isShowGrade() ? g.getScore() : "hidden"));
			}
		}
		return out;
	}

	private static FakeWeb web(UserDTO user, String role, int resultType, int active) {
		// The tiles and actions read the class from the session Context, and the result type and
		// active filter from the session ViewSearchForm.
		FakeWeb w = new FakeWeb().param("bb_role", role);
		Context ctx = new Context(user, w.request);
		ctx.setCid(c.getCid());
		Context.setContext(w.request.getSession(), ctx);
		ViewSearchForm form = new ViewSearchForm();
		form.setResultType(resultType);
		form.setActive(active);
		w.session.setAttribute("viewSearchForm", form);
		return w;
	}

	private static ActionMapping mapping() {
		ActionMapping m = new ActionMapping();
		m.addForwardConfig(new ActionForward("success", "/page", false));
		return m;
	}

	private static UserDTO user() throws Exception {
		UserDTO u = new UserDTO();
		u.setUid("g" + System.nanoTime());
		return ServiceFactory.profileService().createProfile(u);
	}

	private static long question(String... kv) throws Exception {
		Properties p = new Properties();
		for (int i = 0; i < kv.length; i += 2) p.setProperty(kv[i], kv[i + 1]);
		p.setProperty("name", "Q" + System.nanoTime());
		return Question.saveToDB(0, p, c).getId();
	}

	/** Groups are "select/weighting/questionIds". */
	private static Assignment assignment(String name, String... groups) throws Exception {
		Properties p = new Properties();
		// Fixed policy fields: mode 1, passing score and time limit -1, one question per page, and
		// the feedback, scrambling and email flags off.
		String[] kv = {"name", name, "mode", "1", "passingScore", "-1", "timeLimit", "-1", "quPerPage", "1", "showComment", "0",
			"showAnswer", "0", "preAuthorized", "false", "scrambled", "false", "emailNotified", "false", "groups", "" + groups.length};
		for (int i = 0; i < kv.length; i += 2) p.setProperty(kv[i], kv[i + 1]);
		for (int i = 0; i < groups.length; i++) {
			// For "1/1/12" the group gets select 1, weighting 1 and questions 12.
			String[] g = groups[i].split("/");
			p.setProperty("group." + i + ".select", g[0]);
			p.setProperty("group." + i + ".weighting", g[1]);
			p.setProperty("group." + i + ".questions", g[2]);
		}
		Assignment x = Assignment.loadFrom(c, new AssignmentDTO(), p);
		x.makePersistentWithContent();
		return x;
	}

	private static long record(UserDTO u, Assignment x, boolean active, int day, Double score) throws Exception {
		// Start is the day count times 86400000 ms from the epoch, and last action is one minute
		// later, so later days sort later. A null score is bound as SQL NULL, and fullygraded is
		// always true.
		return insert("INSERT INTO testrecord (userid, classid, assignmentid, active, start, lastaction, score, fullygraded)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, true) RETURNING id", u.getId(), c.getCid(), x.getContentId(), active,
				new Timestamp(86400000L * day), new Timestamp(86400000L * day + 60000), score == null ? null : score.floatValue());
	}

	private static void item(long record, int group, float grade, String type, String response) throws Exception {
		// The question reference is always 0. Type and response may be null, as for r4's
		// unanswered choice.
		insert("INSERT INTO answersheetitem (testrecordid, questiongroup, questionref, grade, questiontype, searchableresponsestring)"
				+ " VALUES (?, ?, 0, ?, ?, ?) RETURNING id", record, group, grade, type, response);
	}

	private static long insert(String sql, Object... values) throws Exception {
		// Each statement ends in RETURNING id, so executeQuery yields one row holding the new id.
		// The statement and result set are handed back to the session to close.
		Connection con = JdbcSessionFactory.currentSession().open();
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) ps.setObject(i + 1, values[i]);
		ResultSet rs = ps.executeQuery();
		rs.next();
		long id = rs.getLong(1);
		JdbcSessionFactory.currentSession().close(ps, rs);
		return id;
	}
}
