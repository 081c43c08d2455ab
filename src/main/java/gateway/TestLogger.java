/*
 * Writes one tab-separated info line per started test: time, class, test, student login and mode.
 */
package gateway;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Usage log: one line per started test.
 */
public class TestLogger {
	private static Log log = LogFactory.getLog(TestLogger.class);

	public static void logStart(String className, String testName, Student s, String mode) {
		log.info(new Date() + "\t" + className + "\t" + testName + "\t" + s.getLogin() + "\t" + mode);
	}
}
