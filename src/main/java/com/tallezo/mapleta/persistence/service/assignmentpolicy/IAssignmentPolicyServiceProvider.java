package com.tallezo.mapleta.persistence.service.assignmentpolicy;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentPolicyDTO;

/**
 * Policies of assignments in classes (table assignment_policy).
 */
public interface IAssignmentPolicyServiceProvider extends IBaseServiceProvider {

	public void deleteRecordByAssignmentClassId(long assignmentClassId) throws ServiceProviderException;

	/**
	 * The policy, or null when none is stored.
	 */
	public AssignmentPolicyDTO findByAssignmentClassId(long assignmentClassId) throws ServiceProviderException;

	public void updateVisibility(long assignmentClassId, boolean visible) throws ServiceProviderException;
}
