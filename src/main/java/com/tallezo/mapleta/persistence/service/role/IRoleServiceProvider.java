/*
 * Declares role lookups by name and by short id, each reporting failure as
 * ServiceProviderException; RoleServiceProvider implements it over RoleDAO.
 */
package com.tallezo.mapleta.persistence.service.role;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.RoleDTO;

/**
 * The roles (table roles).
 */
public interface IRoleServiceProvider extends IBaseServiceProvider {

	public RoleDTO findByName(String name) throws ServiceProviderException;

	public RoleDTO findByID(short id) throws ServiceProviderException;
}
