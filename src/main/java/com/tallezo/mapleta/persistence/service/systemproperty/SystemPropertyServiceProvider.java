/*
 * Reads and writes system property rows, each a key and a string value, through a
 * SystemPropertyDAO, and converts them between three shapes: single DTOs, a plain key-to-value
 * map, and the system administration action form. populateActionForm and setPropertyValue turn
 * stored strings into form fields, and updateProperties(form) turns form fields back into strings
 * on the same rows, so the two key lists and their value encodings must stay in step. LDAP_ENABLED
 * is handled apart: updateLDAP also rewrites and saves the AuthenticationBean and
 * ProfileImporterBean rows. Every DAOException is rethrown as a ServiceProviderException.
 */
package com.tallezo.mapleta.persistence.service.systemproperty;

import com.tallezo.mapleta.dao.manager.exception.DAOException;
import com.tallezo.mapleta.persistence.dao.GenericDAO;
import com.tallezo.mapleta.persistence.dao.SystemPropertyDAO;
import com.tallezo.mapleta.persistence.service.base.BaseServiceProvider;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.SystemPropertyDTO;
import com.tallezo.mapleta.systemadmin.struts.actionform.SystemPropertiesActionForm;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SystemPropertyServiceProvider extends BaseServiceProvider implements ISystemPropertyServiceProvider {

	/**
	 * Typed view of the DAO, assigned only in setDAO; the constructor hands the DAO to the base
	 * class rather than setting this field itself.
	 */
	SystemPropertyDAO dao;
	
	public SystemPropertyServiceProvider(GenericDAO dao) {
		super(dao);
	}
	
	
	@Override
	protected GenericDAO dao() {
		return dao;
	}

	
	@Override
	protected void setDAO(GenericDAO dao) {
		// The cast throws ClassCastException for any GenericDAO that is not a SystemPropertyDAO,
		// so only that DAO type can back this service.
		this.dao = (SystemPropertyDAO)dao;
	}

	
	/**
	 * Looks up one row by its key through findByID; unlike the other methods here, it logs the
	 * DAOException before wrapping it.
	 */
	public SystemPropertyDTO findByKey(String key) throws ServiceProviderException {
		try {
			return this.dao.findByID(key);
		} catch (DAOException e) {
			logger.error(e);
			throw new ServiceProviderException(e);
		}
	}
	
	
	/**
	 * Flattens all stored rows into a new HashMap of key to value, so list order is lost, and if
	 * two rows share a key the later one in the list wins. Example: rows (schoolName, X) and
	 * (timeZone, Y) give {schoolName=X, timeZone=Y}.
	 */
	public Map<String,String> retrieveProperties() throws ServiceProviderException {
		try {
			List<SystemPropertyDTO> systemPropertyList = this.dao.retrieveProperties();
			Map<String, String> systemProperties = new HashMap<String, String>(systemPropertyList.size());
			SystemPropertyDTO systemPropertyDTO = null;
			if (systemPropertyList != null) {
				Iterator<SystemPropertyDTO> iter = systemPropertyList.iterator();
				while(iter.hasNext()) {
					systemPropertyDTO = iter.next();
					systemProperties.put(systemPropertyDTO.getKey(), systemPropertyDTO.getValue());
				}
				
				return systemProperties;
			} else {
				return systemProperties;	
			}
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	/**
	 * Merges the given map into the stored rows and saves the whole list in one call. A key that
	 * is already stored gets the new value only when it differs, an unknown key becomes a new DTO
	 * appended to the list, and stored keys absent from the map keep their values. Example: stored
	 * {a=1, b=2} with input {b=3, c=4} saves a=1, b=3, c=4.
	 */
	public void updateProperties(Map<String, String> systemProperties) throws ServiceProviderException {
		try {
			SystemPropertyDTO systemPropertyDTO = null;
			List<SystemPropertyDTO> systemPropertyList = this.dao.retrieveProperties();
			// Indexes the stored rows by key so each input entry finds its DTO in one lookup;
			// Hashtable throws NullPointerException if a stored row has a null key.
			Hashtable<String, SystemPropertyDTO> hashTableProperties = new Hashtable<String, SystemPropertyDTO>(systemPropertyList.size());
			Iterator<SystemPropertyDTO> iter = systemPropertyList.iterator();
			while (iter.hasNext()) {
				systemPropertyDTO = iter.next();
				hashTableProperties.put(systemPropertyDTO.getKey(), systemPropertyDTO);
			}
			
			Iterator<Map.Entry<String, String>> systemPropertyIterator = systemProperties.entrySet().iterator();
			Map.Entry<String, String> systemPropertyEntry;
			while(systemPropertyIterator.hasNext()){
				systemPropertyEntry = systemPropertyIterator.next();
				systemPropertyDTO = hashTableProperties.get(systemPropertyEntry.getKey());
				if (systemPropertyDTO == null) {
					systemPropertyDTO = new SystemPropertyDTO();
					systemPropertyDTO.setKey(systemPropertyEntry.getKey());
					systemPropertyDTO.setValue(systemPropertyEntry.getValue());
					// Appended to the same list the index was built from, so the single save below
					// covers both changed and new rows.
					systemPropertyList.add(systemPropertyDTO);
				} else if (!systemPropertyDTO.getValue().equals(systemPropertyEntry.getValue())) {
					systemPropertyDTO.setValue(systemPropertyEntry.getValue());
				}
			}

			this.dao.save(systemPropertyList);
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}


	
	/**
	 * Walks the stored rows, not the form fields, so a form field whose key has no stored row is
	 * dropped. Each row's key is matched case-insensitively against the known names, and the
	 * matching form field is converted to the stored string form.
	 */
	public void updateProperties(SystemPropertiesActionForm form) throws ServiceProviderException {
		try {
			List<SystemPropertyDTO> systemPropertyList = this.dao.retrieveProperties();
			String key;
			for (SystemPropertyDTO dto: systemPropertyList) {
				key = dto.getKey();
				if (key.equalsIgnoreCase("MaplePath")) {
					// MaplePath keeps its stored value when the form field is null or only
					// whitespace, and the untrimmed value is stored otherwise; most other text
					// fields below are copied even when null or empty.
					if (form.getMaplePath() != null && form.getMaplePath().trim().length() > 0) {
						dto.setValue(form.getMaplePath());
					}
				} else if (key.equalsIgnoreCase("gatewayHomePath")) {
					dto.setValue(form.getGatewayHomePath());
				} else if (key.equalsIgnoreCase("schoolName")) {
					dto.setValue(form.getSchoolName());
				} else if (key.equalsIgnoreCase("mailDomainName")) {
					dto.setValue(form.getMailDomainName());
				} else if (key.equalsIgnoreCase("mailServers")) {
					dto.setValue(form.getMailServers());
				} else if (key.equalsIgnoreCase("mailFromAddress")) {
					dto.setValue(form.getMailFromAddress());
				} else if (key.equalsIgnoreCase("mailUserName")) {
					dto.setValue(form.getMailUserName());
				} else if (key.equalsIgnoreCase("mailPassword")) {
					dto.setValue(form.getMailPassword());
				} else if (key.equalsIgnoreCase("mailTextOnly")) {
					// Stores true exactly when the form's mail format equals
					// SystemConstants.MAIL_TEXT; any other format stores false, which
					// setPropertyValue reads back as MAIL_HTML.
					setBoolean(dto, form.getMailFormat() == SystemConstants.MAIL_TEXT);
				} else if (key.equalsIgnoreCase("timeZone")) {
					dto.setValue(form.getTimeZone());
				} else if (key.equalsIgnoreCase("LDAP_ENABLED")) {
					// Sets no value here: updateLDAP changes and saves this row and the two bean
					// rows, and only when the form's flag differs from the stored one.
					updateLDAP(dto, form.isLdapEnabled());

				} else if (key.equalsIgnoreCase("MAPLE_MAX_RESTARTS")) {
					dto.setValue(form.getMapleMaxRestarts());
				} else if (key.equalsIgnoreCase("MAPLE_MAX_SERVERS")) {
					dto.setValue(form.getMapleMaxServers());
				} else if (key.equalsIgnoreCase("MAPLE_CPU_LIMIT")) {
					dto.setValue(form.getMapleCPULimit());
				} else if (key.equalsIgnoreCase("MAPLE_MIN_SERVERS")) {
					dto.setValue(form.getMapleMinServers());
				} else if (key.equalsIgnoreCase("MAPLE_PLOT_HEIGHT")) {
					dto.setValue(form.getMaplePlotHeight());
				} else if (key.equalsIgnoreCase("MAPLE_PLOT_WIDTH")) {
					dto.setValue(form.getMaplePlotWidth());
				} else if (key.equalsIgnoreCase("IP_GROUPS")) {
					dto.setValue(form.getIpGroups());
				} else if (key.equalsIgnoreCase("MAPLE_RETRY_DELAY")) {
					dto.setValue(form.getMapleRetryDelay());
				} else if (key.equalsIgnoreCase("MAPLE_TIME_LIMIT")) {
					dto.setValue(form.getMapleTimeLimit());
				} else if (key.equalsIgnoreCase("MAPLE_SIZE_LIMIT")) {
					dto.setValue(form.getMapleSizeLimit());
				} else if (key.equalsIgnoreCase("MAPLE_PLOT_DRIVER")) {
					dto.setValue(form.getMaplePlotDrivers());
				} else if (key.equalsIgnoreCase("MAX_UPLOAD_SIZE")) {
					dto.setValue(form.getMaxUploadSize());
				} else if (key.equalsIgnoreCase("maxUsers")) {
					dto.setValue(form.getMaxUsers());
				} else if (key.equalsIgnoreCase("MML_STRETCHY")) {
					setBoolean(dto, form.isMmlStretchy());
				} else if (key.equalsIgnoreCase("USE_MATHML")) {
					setBoolean(dto, form.isUseMathML());
				} else if (key.equalsIgnoreCase("REQUIRE_USER_VALIDATION")) {
					setBoolean(dto, form.isRequireUserValidation());
				} else if (key.equalsIgnoreCase("ALLOW_SELF_REGISTRATION")) {
					setBoolean(dto, form.isAllowSelfRegistration());
				} else if (key.equalsIgnoreCase("USAGE_LOG_SLEEP")) {
					// The form holds minutes and the row holds milliseconds: 5 minutes becomes 5 *
					// 60000 = 300000. A non-numeric or empty entry makes parseInt throw
					// NumberFormatException, which this method does not catch.
					Integer sleep = Integer.parseInt(form.getUsageLogSleep());
					sleep *= 60 * 1000;
					dto.setValue(sleep.toString());
				} else if (key.equalsIgnoreCase("USE_MAPLENET")) {
					setBoolean(dto, form.isUseMaplenet());
				} else if (key.equalsIgnoreCase("MAPLENET_SERVER")) {
					// Each of the four MapleNet fields keeps its stored value only when the form
					// field is null; an empty string still overwrites it.
					if(form.getMaplenetServer()!=null) {
						dto.setValue(form.getMaplenetServer());
					}
				} else if (key.equalsIgnoreCase("MAPLENET_PORT")) {
					if(form.getMaplenetPort()!=null) {
						dto.setValue(form.getMaplenetPort());
					}
				} else if (key.equalsIgnoreCase("MAPLENET_USER")) {
					if(form.getMaplenetUsername()!=null) {
						dto.setValue(form.getMaplenetUsername());
					}
				} else if (key.equalsIgnoreCase("MAPLENET_PASSWORD")) {
					if(form.getMaplenetPassword()!=null) {
						dto.setValue(form.getMaplenetPassword());
					}
				} else if (key.equalsIgnoreCase("MailHostBean")) {
					// Only mx_lookup, in any case, selects MXMailHostImpl; any other choice, null
					// included, stores GenericMailHostImpl. setPropertyValue maps these back to
					// mx_lookup or generic.
					if ("mx_lookup".equalsIgnoreCase(form.getMailHost())) {
						dto.setValue("MXMailHostImpl");
					} else {
						dto.setValue("GenericMailHostImpl");
					}
				}
				
				// Every row is saved on each pass, even when no branch matched, except the two rows
				// that only updateLDAP changes: this older copy would undo what it saved. The
				// LDAP_ENABLED row is saved here a second time when updateLDAP already saved it.
				if (!key.equalsIgnoreCase("AuthenticationBean") && !key.equalsIgnoreCase("ProfileImporterBean")) {
					this.dao.save(dto);
				}
			}
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}


	
	/**
	 * Writes the literal strings true or false, the form that Boolean.parseBoolean reads back in
	 * setPropertyValue and updateLDAP.
	 */
	private void setBoolean(SystemPropertyDTO dto, boolean formValue) {
		if (formValue) {
			dto.setValue("true");
		} else {
			dto.setValue("false");
		}
	}




	/*
	 * LDAP is not simply another record in the database like other properties. 
	 * When it is turned on and off we have to change other properties.
	 * 
	 * Set the LDAP_ENABLED property to either true or false depending on the value from the form
	 * and, when it changes, update the authentication and profile importer beans to match.
	 * 
	 * Also note that the importer is set to "" when LDAP is disabled.
	 * 
	 * @param ldapDTO
	 * @param ldap_enabled
	 * @throws ServiceProviderException
	 */
	private void updateLDAP(SystemPropertyDTO ldapDTO, boolean ldap_enabled) throws ServiceProviderException {
		// Boolean.parseBoolean is true only for true in any letter case, so a null or any other
		// stored value counts as disabled. Example: stored TRUE with form false differ, so the
		// branch below runs.
		boolean ldap = Boolean.parseBoolean(ldapDTO.getValue());
		try {
			if (ldap != ldap_enabled) {
				// Both bean rows are loaded fresh through findByKey, whose failures already arrive
				// as ServiceProviderException and pass straight through the catch below.
				SystemPropertyDTO authenticationBean = this.findByKey("AuthenticationBean");
				SystemPropertyDTO profileImporterBean = this.findByKey("ProfileImporterBean");
				if(ldap_enabled){
					authenticationBean.setValue("LDAPSecurityServiceImpl");
					profileImporterBean.setValue("LDAPProfileImporterServiceProvider");
					ldapDTO.setValue("true");
				}else{
					authenticationBean.setValue("DBSecurityServiceImpl");
					profileImporterBean.setValue("");
					ldapDTO.setValue("false");
				}
				// The three rows are saved here at once, not left to the caller's loop.
				this.dao.save(authenticationBean);
				this.dao.save(profileImporterBean);
				this.dao.save(ldapDTO);
			}

		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
		
	}


	/**
	 * Builds a new form and fills one field per stored row through setPropertyValue; a field whose
	 * row is absent keeps whatever the new form starts with.
	 */
	public SystemPropertiesActionForm populateActionForm() throws ServiceProviderException {
		try {
			SystemPropertiesActionForm form = new SystemPropertiesActionForm();
			List<SystemPropertyDTO> systemPropertyList = this.dao.retrieveProperties();
			for (SystemPropertyDTO dto: systemPropertyList) {
				setPropertyValue(form, dto);
			}
			
			return form;
		} catch (DAOException e) {
			throw new ServiceProviderException(e);
		}
	}
	
	
	/**
	 * Reverses the form update: matches the key case-insensitively and converts the stored string
	 * to the form field's type. A null property is ignored, and keys with no branch, such as
	 * AuthenticationBean, are skipped.
	 */
	private void setPropertyValue(SystemPropertiesActionForm form, SystemPropertyDTO property) {
		if (property != null) {
			String key = property.getKey();
			String value = property.getValue();
			if (key.equalsIgnoreCase("MaplePath")) {
				form.setMaplePath(value);
			} else if (key.equalsIgnoreCase("gatewayHomePath")) {
				form.setGatewayHomePath(value);
			} else if (key.equalsIgnoreCase("schoolName")) {
				form.setSchoolName(value);
			} else if (key.equalsIgnoreCase("mailDomainName")) {
				form.setMailDomainName(value);
			} else if (key.equalsIgnoreCase("mailServers")) {
				form.setMailServers(value);
			} else if (key.equalsIgnoreCase("mailFromAddress")) {
				form.setMailFromAddress(value);
			} else if (key.equalsIgnoreCase("mailUserName")) {
				form.setMailUserName(value);
			} else if (key.equalsIgnoreCase("mailPassword")) {
				form.setMailPassword(value);
			} else if (key.equalsIgnoreCase("mailTextOnly")) {
				// Only a value that parses as true selects MAIL_TEXT; null or anything else shows
				// as HTML.
				if (Boolean.parseBoolean(value)) {
					form.setMailFormat(SystemConstants.MAIL_TEXT);
				} else {
					form.setMailFormat(SystemConstants.MAIL_HTML);
				}
			} else if (key.equalsIgnoreCase("timeZone")) {
				form.setTimeZone(value);
			} else if (key.equalsIgnoreCase("LDAP_ENABLED")) {
				form.setLdapEnabled(Boolean.parseBoolean(value));
			} else if (key.equalsIgnoreCase("MAPLE_MAX_RESTARTS")) {
				form.setMapleMaxRestarts(value);
			} else if (key.equalsIgnoreCase("MAPLE_MAX_SERVERS")) {
				form.setMapleMaxServers(value);
			} else if (key.equalsIgnoreCase("MAPLE_CPU_LIMIT")) {
				form.setMapleCPULimit(value);
			} else if (key.equalsIgnoreCase("MAPLE_MIN_SERVERS")) {
				form.setMapleMinServers(value);
			} else if (key.equalsIgnoreCase("MAPLE_PLOT_HEIGHT")) {
				form.setMaplePlotHeight(value);
			} else if (key.equalsIgnoreCase("MAPLE_PLOT_WIDTH")) {
				form.setMaplePlotWidth(value);
			} else if (key.equalsIgnoreCase("IP_GROUPS")) {
				form.setIpGroups(value);
			} else if (key.equalsIgnoreCase("MAPLE_RETRY_DELAY")) {
				form.setMapleRetryDelay(value);
			} else if (key.equalsIgnoreCase("MAPLE_TIME_LIMIT")) {
				form.setMapleTimeLimit(value);
			} else if (key.equalsIgnoreCase("MAPLE_SIZE_LIMIT")) {
				form.setMapleSizeLimit(value);
			} else if (key.equalsIgnoreCase("MAPLE_PLOT_DRIVER")) {
				form.setMaplePlotDrivers(value);
			} else if (key.equalsIgnoreCase("MAX_UPLOAD_SIZE")) {
				form.setMaxUploadSize(value);
			} else if (key.equalsIgnoreCase("maxUsers")) {
				form.setMaxUsers(value);
			} else if (key.equalsIgnoreCase("MML_STRETCHY")) {
				form.setMmlStretchy(Boolean.parseBoolean(value));
			} else if (key.equalsIgnoreCase("USE_MATHML")) {
				form.setUseMathML(Boolean.parseBoolean(value));
			} else if (key.equalsIgnoreCase("REQUIRE_USER_VALIDATION")) {
				form.setRequireUserValidation(Boolean.parseBoolean(value));
			} else if (key.equalsIgnoreCase("ALLOW_SELF_REGISTRATION")) {
				form.setAllowSelfRegistration(Boolean.parseBoolean(value));
			} else if (key.equalsIgnoreCase("USAGE_LOG_SLEEP")) {
				// Converts milliseconds back to minutes with integer division, so 90000 becomes 1;
				// a null or non-numeric stored value throws NumberFormatException out of
				// populateActionForm.
				Integer sleep = Integer.parseInt(value);
				sleep /= 60 * 1000;
				form.setUsageLogSleep(sleep.toString());
			} else if (key.equalsIgnoreCase("USE_MAPLENET")) {
				form.setUseMaplenet(Boolean.parseBoolean(value));
			} else if (key.equalsIgnoreCase("MAPLENET_SERVER")) {
				form.setMaplenetServer(value);
			} else if (key.equalsIgnoreCase("MAPLENET_PORT")) {
				form.setMaplenetPort(value);
			} else if (key.equalsIgnoreCase("MAPLENET_USER")) {
				form.setMaplenetUsername(value);
			} else if (key.equalsIgnoreCase("MAPLENET_PASSWORD")) {
				form.setMaplenetPassword(value);
			} else if (key.equalsIgnoreCase("MailHostBean")) {
				// Only GenericMailHostImpl, in any case, shows as generic; every other stored
				// value, null included, shows as mx_lookup.
				if ("GenericMailHostImpl".equalsIgnoreCase(value)) {
					form.setMailHost("generic");
				} else {
					form.setMailHost("mx_lookup");
				}
			}
		}
	}
}
