/*
 * Declares three operations on mastery-policy rows, beside the base save and delete, all scoped by
 * one assignment-class id.
 */
package com.tallezo.mapleta.persistence.service.assignmentmasterypolicy;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentMasteryPolicyDTO;
import java.util.List;

/**
 * Mastery rules of assignments (table assignment_mastery_policy).
 */
public interface IAssignmentMasteryPolicyServiceProvider extends IBaseServiceProvider {

	public void deleteRecordsByAssignmentClassId(long assignmentClassId) throws ServiceProviderException;

	/**
	 * The rows are passed apart from the assignment-class id they belong to.
	 */
	public void replaceRecords(long assignmentClassId, List<AssignmentMasteryPolicyDTO> records) throws ServiceProviderException;

	/**
	 * Returns every row the DAO finds for that assignment-class id.
	 */
	public List<AssignmentMasteryPolicyDTO> findByAssignmentClassId(long assignmentClassId) throws ServiceProviderException;
}
