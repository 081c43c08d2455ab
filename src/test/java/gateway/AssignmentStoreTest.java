/*
 * Tests assignments and attempts on the test database, using the DomainFixtures helpers to create
 * every class, question and assignment through the program's own calls. Each test starts from a
 * fresh class under a new instructor. `assignment` and `reload` hand back objects re-read from the
 * class configuration, so the assertions check stored state rather than the objects built in
 * memory. `take` draws an attempt, answers it, grades it and saves it, and so it stands in for a
 * student's whole visit.
 */
package gateway;

import static gateway.DomainFixtures.*;
import static org.junit.Assert.*;

import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.factory.jdbc.JdbcSessionFactory;
import com.tallezo.mapleta.persistence.service.answersheetitem.IAnswerSheetItemServiceProvider;
import com.tallezo.mapleta.pm.dto.AnswerSheetItemDTO;
import com.tallezo.mapleta.pm.dto.AssignmentAdvancedPolicyDTO;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;

import gateway.question.Question;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import org.junit.Test;

/** Assignments and attempts saved, loaded, copied, imported, graded and deleted on the test database. */
public class AssignmentStoreTest {

	@Test
	public void assignmentIsSavedLoadedCopiedReorderedAndDeletedWithItsRecords() throws Exception {
		ClassDTO c = klass(user("t"));
		long q1 = question(c), q2 = question(c), q3 = question(c), q4 = question(c);
		// The "HW" assignment has two groups: group 0 draws 2 of its 3 questions at weighting 2,
		// and group 1 draws its single question at weighting 1.
		Assignment a = assignment(c, "HW", 1, null, "2/2/" + q1 + "," + q2 + "," + q3, "1/1/" + q4);
		Assignment b = assignment(c, "Quiz", 1, null, "1/1/" + q1);
		ClassConf cc = SystemConf.getClassConf(c);
		assertEquals("HW", a.getName());
		assertEquals(2, a.size());
		assertEquals(3, a.getQuestionGroup(0).size());
		// Questions keep their listed order inside a group, so index 2 is the third id given.
		assertEquals(q3, a.getQuestionGroup(0).get(2).getLatestRevision());
		// The raw total counts what is drawn, not what is listed: 2 drawn × weighting 2 + 1 × 1 =
		// 5.
		assertEquals(5.0, a.getRawTotal(), 0);
		assertTrue(a.hasQuestion(q4));

		// A copy receives a new content id, while a child in another class keeps the parent's
		// content id and points back at the parent's assignment-class id.
		Assignment copy = a.cloneForCopy(c);
		copy.setName("HW copy");
		copy.makePersistentWithContent();
		Assignment loadedCopy = cc.getAssignmentByContentId(copy.getContentId());
		assertTrue(copy.getContentId() != a.getContentId());
		assertEquals("HW copy", loadedCopy.getName());
		// The class lists content ids in creation order, and the saved copy is added after a and
		// b.
		assertEquals(Arrays.asList(a.getContentId(), b.getContentId(), copy.getContentId()), cc.getAssignmentContentIdList());
		ClassDTO other = klass(user("t"));
		Assignment child = reload(a.cloneAsChild(other));
		assertEquals(a.getContentId(), child.getContentId());
		assertEquals(a.getAssignmentClassId(), child.getParent().getId());

		a.updateVisibility(false);
		// An order id of 99 sorts a after b and the copy, so it now sits at index 2.
		a.updateOrderId(99);
		assertFalse(reload(a).isVisible());
		assertEquals(a.getAssignmentClassId(), cc.getAssignment(2).getAssignmentClassId());

		// No question has id -1, so every item is answered right and exactly one record exists
		// afterwards.
		take(student(c), a, -1);
		assertEquals(1, ServiceFactory.testRecordService().getCountByAssignmentInClass(c.getCid(), a.getContentId()));
		// Deleting with content removes the class entry, the content row and the assignment's test
		// records, as the assertions below confirm.
		a.deleteWithContent();
		assertNull(cc.getAssignmentByContentId(a.getContentId()));
		assertFalse(cc.containsAssignment(a));
		assertEquals(0, ServiceFactory.testRecordService().getCountByAssignmentInClass(c.getCid(), a.getContentId()));
		assertNull(ServiceFactory.assignmentService().findByID(a.getContentId()));
		assertEquals(2, cc.getAssignmentContentIdList().size());
	}

	@Test
	public void exportedAssignmentIsImportedWithGroupsDependenciesAndPrerequisites() throws Exception {
		ClassDTO c = klass(user("t"));
		long q1 = question(c), q2 = question(c);
		// The quotes and the word "or" in this name test how prerequisite text is quoted on
		// export, because b's policy refers to a by name.
		Assignment a = assignment(c, "Unit \"1\" or 2", 1, null, "1/1/" + q1);
		// Mode 3 comes back as MASTERY after import, and group 0 draws 1 of 2 questions at
		// weighting 2.
		Assignment b = assignment(c, "B", 3, null, "1/2/" + q1 + "," + q2, "1/1/" + q2);
		// The edge (0,1) is already present by default, so adding (1,0) gives the import both
		// directions to carry across.
		b.getDependencies().set(1, 0);
		// Judging from the check at the end, the constructor arguments after the first are the AND
		// id, the OR id, the "has" flag, the keyword and the assignment id. The third row names b
		// itself.
		b.setAdvancedPolicy(new ArrayList<AssignmentAdvancedPolicyDTO>(Arrays.asList(
				new AssignmentAdvancedPolicyDTO(0, 0, 0, true, 0, a.getContentId()),
				new AssignmentAdvancedPolicyDTO(0, 1, 0, false, 6, a.getContentId()),
				new AssignmentAdvancedPolicyDTO(0, 1, 1, true, 2, b.getContentId()))));
		b.makePersistent();
		Properties p = new Properties();
		reload(b).saveTo(p, null);

		// The import is loaded into a new, empty DTO in the same class.
		Assignment imported = Assignment.loadFrom(c, new AssignmentDTO(), p);
		imported.makePersistentWithContent();
		// This call runs after the imported assignment has been saved. Its row that referred to b
		// now carries the imported assignment's own content id.
		imported.prerequToAdvancedPolicy();
		assertEquals("B", imported.getName());
		assertEquals(Assignment.Mode.MASTERY, imported.getMode());
		QuestionGroup g = imported.getQuestionGroup(0);
		assertEquals(2, g.size());
		assertEquals(q2, g.get(1).getLatestRevision());
		assertEquals(2, g.getWeighting());
		assertTrue(imported.getDependencies().isSet(1, 0) && imported.getDependencies().isSet(0, 1));
		// Each row is {andId, orId, has as 1/0, keyword, assignmentId}, which matches the three
		// policy rows given to b.
		long[][] expected = {{0, 0, 1, 0, a.getContentId()}, {1, 0, 0, 6, a.getContentId()}, {1, 1, 1, 2, imported.getContentId()}};
		List<AssignmentAdvancedPolicyDTO> got = imported.getAdvancedPolicy();
		assertEquals(expected.length, got.size());
		for (int i = 0; i < expected.length; i++) {
			AssignmentAdvancedPolicyDTO d = got.get(i);
			assertArrayEquals(expected[i], new long[] {d.getAndId(), d.getOrId(), d.has() ? 1 : 0, d.getKeyword(), d.getAssignmentId()});
		}
	}

	@Test
	public void prerequisitesDecideWhetherAStudentIsAccepted() throws Exception {
		ClassDTO c = klass(user("t"));
		long q1 = question(c);
		// A passing score of 1 with a single weight-1 question means the student must answer it
		// right to pass.
		Assignment a = assignment(c, "A", 1, "passingScore=1", "1/1/" + q1);
		Assignment b = assignment(c, "B", 1, null, "1/1/" + q1);
		b.setAdvancedPolicy(new ArrayList<AssignmentAdvancedPolicyDTO>(Arrays.asList(
				new AssignmentAdvancedPolicyDTO(0, 0, 0, true, 0, a.getContentId()))));
		b.makePersistent();
		Student s = student(c);
		// With no attempt on a, b's prerequisite "has passed a" is not met.
		assertFalse(reload(b).accepts(s));
		// Answering the one question wrong scores 0, below the passing score of 1.
		take(s, a, q1);
		assertFalse(reload(b).accepts(s));
		// An all-right attempt scores 1, which meets the passing score.
		take(s, a, -1);
		assertTrue(reload(b).accepts(s));

		a.deleteWithContent();
		try {
			reload(b).accepts(s);
			fail();
		} catch (UserFriendlyException e) {
			// the referenced assignment is gone
		}
	}

	@Test
	public void attemptIsDrawnAnsweredGradedSavedAndReloaded() throws Exception {
		ClassDTO c = klass(user("t"));
		long q1 = question(c), q2 = question(c), q3 = question(c), q4 = question(c);
		String[] groups = {"2/2/" + q1 + "," + q2 + "," + q3, "1/1/" + q4};
		Assignment plain = assignment(c, "Plain", 1, null, groups);
		Assignment scrambled = assignment(c, "Scrambled", 1, "scrambled=true", groups);
		Student s = student(c);
		// Without scrambling, group 0's two drawn items come first, so q4 from group 1 is always
		// at index 2.
		assertEquals(q4, s.new TestRecord(plain, null).getAnswerSheet().getAnswerSheetItemDTO(2).getQuestion());
		boolean moved = false;
		// Scrambling is random, so the test allows up to 12 draws for q4 to leave index 2.
		for (int k = 0; k < 12 && !moved; k++) {
			moved = s.new TestRecord(scrambled, null).getAnswerSheet().getAnswerSheetItemDTO(2).getQuestion() != q4;
		}
		assertTrue(moved);

		Student.TestRecord t = take(s, scrambled, q4);
		AnswerSheet sheet = t.getAnswerSheet();
		assertEquals(3, sheet.getSize());
		HashSet<Long> drawn = new HashSet<Long>();
		for (int i = 0; i < 3; i++) {
			AnswerSheetItemDTO item = sheet.getAnswerSheetItemDTO(i);
			drawn.add(item.getQuestion());
			// After scrambling, each item's question index still equals its position on the sheet.
			assertEquals(i, item.getQuestionIndex());
			assertEquals(item.getQuestion() == q4 ? 1 : 2, item.getWeighting());
			// An item's own grade is 1 or 0 whatever its weighting. The weighting is applied only
			// in the attempt total.
			assertEquals(item.getQuestion() == q4 ? 0.0 : 1.0, item.getGrade(), 0);
			assertEquals(1, item.getAnswerSheetItemGrades().size());
			assertNotNull(sheet.getResponse(i));
		}
		assertEquals(3, drawn.size());
		assertTrue(drawn.contains(q4));
		// The score is 2 + 2 for the right group-0 items and 0 for the wrong q4, out of 2·2 + 1 =
		// 5.
		assertEquals(4.0, t.getGrade().score(), 0);
		assertEquals(5.0, t.getGrade().getTotal(), 0);
		assertFalse(t.isActive());
		assertEquals(1, s.getTests(scrambled).length);
	}

	@Test
	public void aStudentsRecordsAreFoundAndSavedWhereverTheyWereTaken() throws Exception {
		ClassDTO c = klass(user("t")), other = klass(user("t"));
		long q = question(c);
		Assignment a = assignment(c, "R", 1, null, "1/1/" + q);
		Assignment b = assignment(other, "R2", 1, null, "1/1/" + q);
		Student s = student(c);
		assertNull(s.getLastTest());
		assertNull(s.getTestRecordById(-1));
		// The same login enrolled in the other class takes b there. The student object from class
		// c still finds that record as its last inactive one.
		take(SystemConf.getClassConf(other).getStudent(s.getLogin()), b, -1);
		assertEquals(b.getAssignmentClassId(), s.getLastInactive().getAssignment().getAssignmentClassId());

		// An unrelated mode-2 record is saved first, so the lookup by id has to pick out the right
		// record.
		s.new TestRecord(assignment(c, "P", 2, null, "1/1/" + q), null).save();
		long id = take(s, a, -1).getId();
		// The record must still be found after the session closes, so it cannot be held only
		// inside the session.
		JdbcSessionFactory.closeSession(); // as at the end of a request
		assertNotNull(ServiceFactory.testRecordService().findByID(id));

		Student.ActiveTestRecord r = s.getNewActive(a, null);
		r.grade();
		// An ungraded, unanswered attempt still totals 1.0: one item at weighting 1.
		assertEquals(1.0, r.getGrade().getTotal(), 0);
	}

	@Test
	public void answerSheetMaintenanceCalls() throws Exception {
		ClassDTO c = klass(user("t"));
		long q1 = question(c), q2 = question(c);
		Assignment a = assignment(c, "M", 1, null, "1/1/" + q1, "1/1/" + q2);
		Student s = student(c);
		IAnswerSheetItemServiceProvider items = ServiceFactory.answerSheetItemService();
		Student.TestRecord t = take(s, a, q2);

		String location = "cls" + c.getCid() + "_Local/bank";
		List<AnswerSheetItemDTO> list = t.getTestRecordDTO().getAnswerSheetItems();
		for (AnswerSheetItemDTO item : list) {
			item.setTbLoc(location);
			item.setTopic(0);
			// The topic is set to 0 and each question to its index as placeholders. These are what
			// updateQuestionRefs resolves against the bank's topic below.
			item.setQuestion(item.getQuestionIndex());
		}
		items.save(list);
		// Searching with the "cls<cid>" prefix finds only this class's location.
		assertEquals(Arrays.asList(location), items.findQBLocationsForClass("cls" + c.getCid()));
		assertTrue(items.findAllQBLocations().contains(location));

		Question first = Question.getQuestion(q1), second = Question.getQuestion(q2);
		// The bank has one topic holding q1 then q2. Indexes 0 and 1 map to those questions, and
		// the topic is then set to -1.
		items.updateQuestionRefs(new Testbank(location, new gateway.Test(Arrays.asList(new Topic(Arrays.asList(first, second))))));
		for (AnswerSheetItemDTO item : items.findByTestRecordId(t.getId())) {
			assertEquals(-1, item.getTopic());
			assertEquals(item.getQuestionIndex() == 0 ? q1 : q2, item.getQuestion());
		}
	}
}
