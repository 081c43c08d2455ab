package tutorial;

import com.tallezo.mapleta.gateway.system.SystemConf;

import gateway.Assignment;

import java.io.File;

import practiceTest.PracticeTest;

/**
 * Entry module of study sessions: as practice, but the sheet starts empty (questions are added one
 * group at a time by Action).
 */
public class Tutorial extends PracticeTest {
	protected static final File TUTORIAL = new File(SystemConf.MODULES, "tutorial");

	protected Assignment.Mode getMode() {
		return Assignment.Mode.TUTORIAL;
	}

	protected Class<?> getSheetModule() {
		return Action.class;
	}
}
