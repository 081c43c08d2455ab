/*
 * Declares lookups of assignment placements by id, by class, or by class and assignment, and
 * updates to their order and parent ids.
 */
package com.tallezo.mapleta.persistence.service.assignmentclass;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentClassDTO;
import java.util.List;

/**
 * Assignments as placed in classes (table assignment_class).
 */
public interface IAssignmentClassServiceProvider extends IBaseServiceProvider {

	public void resetParentId(long id) throws ServiceProviderException;

	/**
	 * The class id comes first and the assignment id second.
	 */
	public AssignmentClassDTO findByClassAndAssignmentId(long classId, long assignmentId) throws ServiceProviderException;

	/**
	 * Both ids are primitive long and cannot be null.
	 */
	public void updateOrderId(long id, long orderId) throws ServiceProviderException;

	/**
	 * The parent id is a Long, so a caller can pass null.
	 */
	public void updateParentId(long id, Long parentId) throws ServiceProviderException;

	public List<AssignmentClassDTO> findByClassId(long classId) throws ServiceProviderException;

	public AssignmentClassDTO findByID(long id) throws ServiceProviderException;
}
