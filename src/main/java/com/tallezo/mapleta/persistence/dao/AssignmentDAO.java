package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.AssignmentDTO;

/**
 * DAO of assignment contents (table assignment).
 */
public interface AssignmentDAO extends GenericDAO {

	public AssignmentDTO findByID(long id) throws DAOException;
}
