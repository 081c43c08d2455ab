/*
 * Declares, on top of GenericDAO, lookups of assignment-class rows by id, by class, or by class
 * and assignment, and updates of a row's order and parent.
 */
package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.AssignmentClassDTO;
import java.util.List;

/**
 * DAO of assignments as placed in classes (table assignment_class).
 */
public interface AssignmentClassDAO extends GenericDAO {

	public void resetParentId(long id) throws DAOException;

	public AssignmentClassDTO findByClassAndAssignmentId(long classId, long assignmentId) throws DAOException;

	public void updateOrderId(long id, long orderId) throws DAOException;

	/**
	 * The parent id is a boxed Long, so null can be passed.
	 */
	public void updateParentId(long id, Long parentId) throws DAOException;

	public List<AssignmentClassDTO> findByClassId(long classId) throws DAOException;

	public AssignmentClassDTO findByID(long id) throws DAOException;
}
