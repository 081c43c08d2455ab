package com.tallezo.mapleta.application;

import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.SystemPropertyDTO;

import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * System settings stored in the database, and the locale of the message bundle.
 */
public class Constants {

	private static Log log = LogFactory.getLog(Constants.class);

	/**
	 * The stored value of the setting, or null when it is absent or cannot be read.
	 */
	public static String getProperty(String key) {
		return getProperty(key, null);
	}

	/**
	 * The stored value of the setting, or def when it is absent or cannot be read.
	 */
	public static String getProperty(String key, String def) {
		try {
			SystemPropertyDTO dto = ServiceFactory.systemPropertyService().findByKey(key);
			if (dto != null && dto.getValue() != null) {
				return dto.getValue();
			}
		} catch (Exception e) {
			log.error("Setting " + key + " could not be read: " + e);
		}
		return def;
	}

	public static Locale getAppResourceLocale() {
		return Locale.ENGLISH;
	}
}
