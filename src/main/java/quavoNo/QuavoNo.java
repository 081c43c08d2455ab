package quavoNo;

import com.tallezo.mapleta.gateway.system.SystemConf;

import gateway.Assignment;
import gateway.StudentGateway;

import java.io.File;

import practiceTest.PracticeTest;

import tutorial.Tutorial;

/**
 * Base of the proctored-test modules; holds the folder of their templates.
 */
public abstract class QuavoNo extends StudentGateway {
	protected static final File PROCTORED_TEST = new File(SystemConf.MODULES, "quavoNo");

	/** The module through which a student enters an assignment of that mode. */
	public static Class<?> getLoginModule(Assignment.Mode mode) {
		if (mode == Assignment.Mode.UNPROCTORED) {
			return calveVex.Login.class;
		} else if (mode == Assignment.Mode.PRACTICE) {
			return PracticeTest.class;
		} else if (mode == Assignment.Mode.TUTORIAL) {
			return Tutorial.class;
		}
		return Login.class;
	}
}
