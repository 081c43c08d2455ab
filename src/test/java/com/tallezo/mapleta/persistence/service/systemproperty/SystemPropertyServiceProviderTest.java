/*
 * Reads the stored settings into the settings form and saves them back from it, checking how
 * values are converted and how switching LDAP on or off sets the authentication and profile
 * importer beans. The settings are snapshotted before any change and written back after the test.
 */
package com.tallezo.mapleta.persistence.service.systemproperty;

import static org.junit.Assert.*;

import com.tallezo.mapleta.application.Constants;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.systemadmin.struts.actionform.SystemPropertiesActionForm;

import java.util.Map;

import org.junit.After;
import org.junit.Test;

/**
 * The settings page: the stored settings read into the form and saved back from it.
 */
public class SystemPropertyServiceProviderTest {

	private ISystemPropertyServiceProvider service = ServiceFactory.systemPropertyService();
	private Map<String, String> saved;

	@After
	public void restore() throws Exception {
		if (saved != null) {
			service.updateProperties(saved);
		}
	}

	@Test
	public void settingsAreReadAndUpdated() throws Exception {
		saved = service.retrieveProperties();
		// Stored in milliseconds: 1200000 ms is shown in the form as 1200000 / 60000 = 20.
		assertEquals("1200000", Constants.getProperty("USAGE_LOG_SLEEP"));
		assertEquals("none", Constants.getProperty("NO_SUCH_SETTING", "none"));
		// Without a default, a missing setting reads as null.
		assertNull(Constants.getProperty("NO_SUCH_SETTING"));

		SystemPropertiesActionForm form = service.populateActionForm();
		assertEquals(Constants.getProperty("MAPLE_MAX_SERVERS"), form.getMapleMaxServers());
		assertEquals("20", form.getUsageLogSleep());
		assertFalse(form.isLdapEnabled());

		form.setMapleMaxServers("7");
		form.setUsageLogSleep("30");
		form.setLdapEnabled(true);
		service.updateProperties(form);
		assertEquals("7", Constants.getProperty("MAPLE_MAX_SERVERS"));
		// The form value 30 is saved as 30 * 60000 = 1800000.
		assertEquals("1800000", Constants.getProperty("USAGE_LOG_SLEEP"));
		// switching LDAP on changes the two beans, and the rest of the save keeps them
		assertEquals("true", Constants.getProperty("LDAP_ENABLED"));
		assertEquals("LDAPSecurityServiceImpl", Constants.getProperty("AuthenticationBean"));
		assertEquals("LDAPProfileImporterServiceProvider", Constants.getProperty("ProfileImporterBean"));

		form = service.populateActionForm();
		form.setLdapEnabled(false);
		service.updateProperties(form);
		assertEquals("DBSecurityServiceImpl", Constants.getProperty("AuthenticationBean"));
		// Switching LDAP off sets the DB authentication bean and an empty profile importer, while
		// the other saved values, such as MAPLE_MAX_SERVERS = 7, stay.
		assertEquals("", Constants.getProperty("ProfileImporterBean"));
		assertEquals("7", Constants.getProperty("MAPLE_MAX_SERVERS"));
	}
}
