package gateway;

import java.util.Date;

/**
 * Base of the question sheets of assignments that keep an active test record.
 */
public abstract class AbstractQuestionSheet extends StudentGateway {

	protected boolean expired() {
		return active != null && active.isExpired();
	}

	/**
	 * Puts the clock values of the sheet's active record into cgi when it has an expiry.
	 */
	protected void putTimersIntoRequest(StudentGateway sheet) {
		Student.ActiveTestRecord a = sheet.active;
		if (a == null || a.getExpiry() == null) {
			return;
		}
		long left = (a.getExpiry().getTime() - new Date().getTime()) / 1000;
		cgi.put("isTimeLimited", "true");
		cgi.put("timeRemaining", String.valueOf(Math.max(0, left)));
		cgi.put("timeLimit", String.valueOf(sheet.getAssignment(sheet.student).getTimeLimit()));
	}

	/** Name of the module that grades this sheet. */
	protected abstract String getGradingModuleName();

	/** Hands the sheet to its grading module. */
	protected abstract void requestGrade();
}
