package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;

/**
 * Parent of every DAO: saves (one DTO or a list of them) and deletes.
 */
public interface GenericDAO {

	public void save(Object entity) throws DAOException;

	public void delete(Object entity) throws DAOException;
}
