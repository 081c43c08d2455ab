/*
 * Declares role lookups by name or by short numeric id, each returning a single RoleDTO.
 */
package com.tallezo.mapleta.persistence.dao;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.pm.dto.RoleDTO;

/**
 * DAO of the roles (table roles).
 */
public interface RoleDAO extends GenericDAO {

	public RoleDTO findByName(String name) throws DAOException;

	public RoleDTO findByID(short id) throws DAOException;
}
