/*
 * Stores one student's attempt the way the tests describe Student.save: a test record, its two
 * answer sheet items, and a grade history entry for each item, all in one transaction. It then
 * reads the attempt back, checks isCOCTestCompleted by record and by class, assignment and user,
 * and deletes the grades, items and record for the assignment in the class, in that order. Its
 * class id comes from nanoTime, so the class-wide deletes touch only this run's data.
 */
package com.tallezo.mapleta.persistence.service.answersheetitem;

import static org.junit.Assert.*;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.AnswerSheetItemDTO;
import com.tallezo.mapleta.pm.dto.AnswerSheetItemGradeDTO;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

/**
 * An attempt stored as Student.save stores it (record, items, grade history), read back, checked
 * for targeted completion and deleted with its assignment in the class.
 */
public class AnswerSheetItemServiceProviderTest {

	/**
	 * Only the object id is set, so the DTO stands for a row by reference without being loaded.
	 */
	private static <T extends com.tallezo.mapleta.pm.dto.base.BaseDTO> T ref(T dto, long id) {
		dto.setObjectId(id);
		return dto;
	}

	@Test
	public void attemptIsRecordedReadCheckedAndDeleted() throws Exception {
		// nanoTime modulo 1e9 gives each run its own class id; the assignment and user ids are
		// fixed and are told apart through that class.
		long classId = System.nanoTime() % 1000000000L, assignmentId = 7, userId = 11;
		TestRecordDTO record = new TestRecordDTO();
		record.setUser(ref(new UserDTO(), userId));
		record.setClassDTO(ref(new ClassDTO(), classId));
		record.setAssignment(ref(new AssignmentDTO(), assignmentId));
		record.setStart(new Date());
		record.setActive(true);
		List<AnswerSheetItemDTO> items = new ArrayList<AnswerSheetItemDTO>();
		for (int i = 0; i < 2; i++) {
			AnswerSheetItemDTO item = new AnswerSheetItemDTO();
			item.setTestRecord(record);
			item.setTbLoc("db");
			item.setQuestion(100 + i);
			item.setQuestionIndex(i);
			items.add(item);
		}
		record.setAnswerSheetItems(items);

		ServiceFactory.beginTransaction();
		// The record is saved before its items, so the items can refer to its id.
		ServiceFactory.testRecordService().save(record);
		ServiceFactory.answerSheetItemService().save(record.getAnswerSheetItems());
		List<AnswerSheetItemGradeDTO> grades = new ArrayList<AnswerSheetItemGradeDTO>();
		for (AnswerSheetItemDTO item : items) {
			AnswerSheetItemGradeDTO grade = new AnswerSheetItemGradeDTO();
			// Item 0 is graded 1.0 and item 1 is graded 0.5.
			grade.setGrade(item.getQuestionIndex() == 0 ? 1.0 : 0.5);
			grade.setDate(new Date());
			item.addAnswerSheetItemGrade(grade);
			grades.add(grade);
		}
		// The items are saved again after their grades are attached, then the grade rows
		// themselves are saved.
		ServiceFactory.answerSheetItemService().save(items);
		ServiceFactory.answerSheetItemGradeService().save(grades);
		ServiceFactory.commitTransaction();
		// The record's id is set by the save.
		assertTrue(record.getId() > 0);

		TestRecordDTO read = ServiceFactory.testRecordService().findByID(record.getId());
		assertEquals(classId, read.getClassId());
		// One active record exists, because the record was stored with setActive(true).
		assertEquals(1, ServiceFactory.testRecordService().getActiveCountByAssignment(assignmentId, classId).intValue());
		List<AnswerSheetItemDTO> readItems = read.getAnswerSheetItems();
		assertEquals(2, readItems.size());
		assertEquals(101, readItems.get(1).getQuestion());
		assertEquals(record.getId(), readItems.get(1).getTestRecordId());
		// Item 1's grade history holds the 0.5 saved above.
		assertEquals(Double.valueOf(0.5), readItems.get(1).getAnswerSheetItemGrades().get(0).getGrade());
		// targeted: complete only when every item has a grade of at least 1
		assertFalse(ServiceFactory.answerSheetItemService().isCOCTestCompleted(record.getId()));
		// Setting item 1's own grade to 1.0 and saving the item is what turns the completion check
		// true.
		items.get(1).setGrade(1.0);
		ServiceFactory.answerSheetItemService().save(items.get(1));
		assertTrue(ServiceFactory.answerSheetItemService().isCOCTestCompleted(record.getId()));
		// The same check reached through class, assignment and user finds the record.
		assertTrue(ServiceFactory.answerSheetItemService().isCOCTestCompleted(classId, assignmentId, userId));
		// a student with no record has not completed it
		assertFalse(ServiceFactory.answerSheetItemService().isCOCTestCompleted(classId, assignmentId, userId + 1));

		// Grades go first, then items (2 rows), then the record (1 row), which is then gone.
		ServiceFactory.answerSheetItemGradeService().deleteByAssignmentInClass(classId, assignmentId);
		assertEquals(2, ServiceFactory.answerSheetItemService().deleteByAssignmentInClass(classId, assignmentId));
		assertEquals(1, ServiceFactory.testRecordService().deleteByAssignmentInClass(classId, assignmentId));
		assertNull(ServiceFactory.testRecordService().findByID(record.getId()));
	}
}
