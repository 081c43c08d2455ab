/*
 * Declares three operations on mastery-penalty rows, beside the base save and delete, all scoped
 * by one assignment-class id.
 */
package com.tallezo.mapleta.persistence.service.assignmentmasterypenalty;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentMasteryPenaltyDTO;
import java.util.List;

/**
 * Wrong answers allowed per group of mastery assignments (table assignment_mastery_penalty).
 */
public interface IAssignmentMasteryPenaltyServiceProvider extends IBaseServiceProvider {

	public void deleteRecordsByAssignmentClassId(long assignmentClassId) throws ServiceProviderException;

	/**
	 * The assignment-class id and the rows are passed as separate arguments.
	 */
	public void replaceRecords(long assignmentClassId, List<AssignmentMasteryPenaltyDTO> records) throws ServiceProviderException;

	/**
	 * Returns a list of rows for a single assignment-class id.
	 */
	public List<AssignmentMasteryPenaltyDTO> findByAssignmentClassId(long assignmentClassId) throws ServiceProviderException;
}
