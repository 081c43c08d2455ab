/*
 * Saves an assignment policy for a new assignment class, finds it, updates the same row, hides it,
 * and deletes it and the class. Flags are set to opposite values and then swapped, so a value
 * written to the wrong column would show up.
 */
package com.tallezo.mapleta.persistence.service.assignmentpolicy;

import static org.junit.Assert.*;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.AssignmentClassDTO;
import com.tallezo.mapleta.pm.dto.AssignmentPolicyDTO;

import java.util.Date;

import org.junit.Test;

/**
 * A policy saved, found, updated and hidden through the service over AssignmentPolicyDAOJdbc.
 */
public class AssignmentPolicyServiceProviderTest {

	@Test
	public void policyIsSavedFoundUpdatedAndHidden() throws Exception {
		AssignmentClassDTO ac = new AssignmentClassDTO(null, null, "policy test");
		ServiceFactory.assignmentClassService().save(ac);
		long acId = ac.getId();
		assertTrue(acId > 0);
		IAssignmentPolicyServiceProvider service = ServiceFactory.assignmentPolicyService();
		// A new assignment class has no policy yet.
		assertNull(service.findByAssignmentClassId(acId));

		AssignmentPolicyDTO policy = new AssignmentPolicyDTO();
		policy.setAssignmentClassId(acId);
		policy.setHeaderText("Read first");
		policy.setTimeLimit(45);
		policy.setForceGrade(true);
		policy.setFinalGrade(false);
		// Dropping the milliseconds keeps the end time equal after storage, even if the column
		// holds only whole seconds; it lies one hour ahead.
		Date end = new Date(System.currentTimeMillis() / 1000 * 1000 + 3600000L);
		policy.setEndTime(end);
		service.save(policy);

		AssignmentPolicyDTO found = service.findByAssignmentClassId(acId);
		assertEquals("Read first", found.getHeaderText());
		assertEquals(Integer.valueOf(45), found.getTimeLimit());
		assertEquals(end, found.getEndTime());
		// force_grade and final_grade are two settings
		assertTrue(found.isForceGrade());
		assertFalse(found.isFinalGrade());
		// visible was never set, so this checks what a new policy stores for it.
		assertTrue(found.isVisible());

		// the same row is updated: every value in its own column
		found.setHeaderText("Changed");
		// Both flags are swapped and a field that was empty is filled, while the time limit is
		// left alone and must survive the update.
		found.setForceGrade(false);
		found.setFinalGrade(true);
		found.setQuestionsPerPage(3);
		service.save(found);
		AssignmentPolicyDTO updated = service.findByAssignmentClassId(acId);
		assertEquals("Changed", updated.getHeaderText());
		assertEquals(Integer.valueOf(3), updated.getQuestionsPerPage());
		assertEquals(Integer.valueOf(45), updated.getTimeLimit());
		assertFalse(updated.isForceGrade());
		assertTrue(updated.isFinalGrade());
		// The update keeps the policy tied to the same assignment class.
		assertEquals(acId, updated.getAssignmentClassId());

		// Only visibility changes; the header text stays as it was.
		service.updateVisibility(acId, false);
		AssignmentPolicyDTO hidden = service.findByAssignmentClassId(acId);
		assertFalse(hidden.isVisible());
		assertEquals("Changed", hidden.getHeaderText());

		// The policy is deleted before its assignment class.
		service.deleteRecordByAssignmentClassId(acId);
		assertNull(service.findByAssignmentClassId(acId));
		ServiceFactory.assignmentClassService().delete(ac);
	}
}
