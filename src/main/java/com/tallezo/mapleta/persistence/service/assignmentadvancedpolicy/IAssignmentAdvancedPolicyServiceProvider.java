/*
 * Declares delete, replace and list operations on advanced-policy rows, each scoped by an
 * assignment-class id, on top of the base save and delete.
 */
package com.tallezo.mapleta.persistence.service.assignmentadvancedpolicy;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentAdvancedPolicyDTO;
import java.util.List;

/**
 * Prerequisite terms of assignments (table assignment_advanced_policy).
 */
public interface IAssignmentAdvancedPolicyServiceProvider extends IBaseServiceProvider {

	public void deleteRecordsByAssignmentClassId(long assignmentClassId) throws ServiceProviderException;

	/**
	 * The assignment-class id comes first and the assignment id second; both are long, so swapping
	 * them would still compile.
	 */
	public void deleteRecordsByAssignmentIdInAssignmentClass(long assignmentClassId, long assignmentId) throws ServiceProviderException;

	/**
	 * The assignment-class id and the list of rows are passed as separate arguments.
	 */
	public void replaceRecords(long assignmentClassId, List<AssignmentAdvancedPolicyDTO> records) throws ServiceProviderException;

	public List<AssignmentAdvancedPolicyDTO> findByAssignmentClassId(long assignmentClassId) throws ServiceProviderException;
}
