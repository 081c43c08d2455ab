/*
 * Declares access to system settings kept in the database: one property by key, all properties as
 * a key-to-value map, and updates from such a map or from the system-administration form.
 * populateActionForm goes the other way, filling that form from the stored settings. Every method
 * reports failure as ServiceProviderException.
 */
package com.tallezo.mapleta.persistence.service.systemproperty;

import com.tallezo.mapleta.persistence.service.base.IBaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.SystemPropertyDTO;
import com.tallezo.mapleta.systemadmin.struts.actionform.SystemPropertiesActionForm;

import java.util.Map;

/**
 * System settings stored in the database (table system_properties).
 */
public interface ISystemPropertyServiceProvider extends IBaseServiceProvider {

	public SystemPropertyDTO findByKey(String key) throws ServiceProviderException;

	public Map<String, String> retrieveProperties() throws ServiceProviderException;

	public void updateProperties(Map<String, String> systemProperties) throws ServiceProviderException;

	public void updateProperties(SystemPropertiesActionForm form) throws ServiceProviderException;

	public SystemPropertiesActionForm populateActionForm() throws ServiceProviderException;
}
