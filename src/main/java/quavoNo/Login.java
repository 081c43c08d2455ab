package quavoNo;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.StudentAssignmentPermissionsDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.ws.util.WsUtils;

import gateway.Assignment;
import gateway.StudentGateway;
import gateway.TestLogger;

import java.io.File;
import java.util.Date;

import skin.AssignmentFrame;

import test.WhichTest;

public class Login extends QuavoNo {

	public static final String NEW_TEST = "newTest";
	private static final File RESTRICTED = new File(PROCTORED_TEST, "restricted.html");

	private String requestedTest = "";
	private long requestedTestId = -1;
	private boolean gradeSilently = false;

	public void init() {
		super.init();
	}

	protected void askWhichMode() {
		// WhichTest gets the current active test and this module's class name.
		cgi.put("oldTestName", active.getAssignmentClassName());
		cgi.put("oldTestId", String.valueOf(active.getAssignmentClassId()));

		// Put in which module we are supposed to run.
		cgi.put("moduleName", this.getClass().getName());

		run(WhichTest.class);
	}

	protected void configureForReEntry(boolean restart) {
		// restart the time limit from now
		if (restart && getAssignment().isTimeLimited()) {
			// The time limit is in minutes. For example, a 90-minute limit sets expiry 90 * 60000
			// = 5,400,000 ms from now.
			active.setExpiry(new Date(System.currentTimeMillis() + 60000 * getAssignment(student).getTimeLimit()));
		}

		// set active remote
		active.setRemote(getRemote());

		// Re-entry permission is used up here: the student's permission for the active assignment
		// is set to ALLOW_NOTHING before saving.
		student.setAllow(StudentGateway.AUTHORIZATION_TYPE.ALLOW_NOTHING, active.getAnswerSheet().getAssignment(), null);
		student.save();

		// QuestionSheet starts at the first page. While the noLoad key is present,
		// QuestionSheet.saveCurrentPage reads no responses from this request.
		cgi.put("currPage", "0");
		// No sheet. AssignmentFrame May mess up our screen. Tell it not to
		// mess up our screen.
		cgi.put("noLoad", "");
	}

	// configureNewTest - creates the new active test for the requested
	// assignment and sets the student's authorization for it.
	protected void configureNewTest() {
		Assignment asgn = getAssignment();
		String assignmentParams = WsUtils
                .getAndDropAssignmentLauncherBean(getHttpServletRequest(), getClassConf().getClassId(), asgn.getAssignmentClassId()).getExternalData();

		active = student.getNewActive(asgn, assignmentParams);

		// A start-and-grade permission becomes a grading permission credited to the user who
		// granted it. Any other permission is set to ALLOW_NOTHING.
		if (student.isAllowed(StudentGateway.AUTHORIZATION_TYPE.ALLOW_START_AND_GRADE)) {
			// look up who authorized this student for the assignment
			    UserDTO udto = Context.getContext(cgi.getSession()).getUser();
	            StudentAssignmentPermissionsDTO 
	                spdto = null;
	            try {
	                // A ServiceProviderException is printed and leaves spdto null.
	                spdto = ServiceFactory.assignmentPermissionService().findByStudentAndAssignment(udto.getId(), this.getAssignment().getContentId());
	            } catch (ServiceProviderException e) {
	                e.printStackTrace();
	            }		    
			UserDTO authorizingUser = spdto.getAuthorizingUserDTO();
            student.setAllow(StudentGateway.AUTHORIZATION_TYPE.ALLOW_GRADING, asgn,  authorizingUser);
		} else {
			student.setAllow(StudentGateway.AUTHORIZATION_TYPE.ALLOW_NOTHING, asgn, null);
		}

		// Remote string for grade report.
		active.setRemote(getRemote());
		student.save();
		TestLogger.logStart(getClassName(), testName, student, "proctored");
		cgi.put("currPage", "0");
	}

	// get a grading module
	protected void gradeTestRequested() {
		deliverAssignmentFrame(gradeQuavoNo.Login.class);
	}

	/**
	 * Silent grading runs the target module directly. Otherwise an AssignmentFrame is built with
	 * the target's canonical name.
	 */
	protected void deliverAssignmentFrame(Class target) {
		if (gradeSilently) {
			run(target);
		} else {
			AssignmentFrame fr = new AssignmentFrame(this);
			fr.setTarget(target.getCanonicalName());
			fr.manage();
		}
	}

	// Configure a new test, then run the question sheet module with the
	// proper active test.
	protected void newTest() {
		configureNewTest();
		deliverAssignmentFrame(QuestionSheet.class);
	}

	public static boolean isCurrent(Assignment asgn) {
		Date now = new Date();
		// Both checks share one now, so the start and end are compared against the same instant.
		if (isAssignmentStarted(asgn, now) && !isAssignmentEnded(asgn, now)) {
			return true;
		}
		return false;
	}

	public static boolean isAssignmentStarted(Assignment asgn, Date now) {
		if (null == now)
			now = new Date();
		Date start;
		// A null start counts as already started. A start equal to now counts as not yet started,
		// because before() is strict.
		if ((start = asgn.getStart()) != null && !start.before(now)) {
			return false;
		}
		return true;
	}

	public static boolean isAssignmentEnded(Assignment asgn, Date now) {
		if (null == now)
			now = new Date();
		Date end;
		// A null end never ends. An end equal to now already counts as ended, because after() is
		// strict.
		if ((end = asgn.getEnd()) != null && !end.after(now)) {
			return true;
		}
		return false;
	}

	/**
	 * The message is chosen by which bounds are set: both, neither, only the end, or only the
	 * start.
	 */
	public static String getWhenCurrentMessage(Assignment asgn) {
		StringBuffer sb = new StringBuffer();

		// Test available time.
		Date start = asgn.getStart();
		Date stop = asgn.getEnd();
		
		if (start != null && stop != null) {
			sb.append(MessageUtils.getMessage("Login.AssignmentAvailabilityBetween",
			                                  new Object[]{SystemConf.getTime(start), SystemConf.getDate(start), 
			                                               SystemConf.getTime(stop), SystemConf.getDate(stop)}));
		} else if (start == null && stop == null) {
			sb.append(MessageUtils.getMessage("Login.AssignmentCurrentlyAvailable"));
		} else if (start == null) {
			sb.append(MessageUtils.getMessage("Login.AssignmentAvailabilityUntil",
			                                  new Object[]{SystemConf.getTime(stop), SystemConf.getDate(stop)}));
			                                  
		} else {
			sb.append(MessageUtils.getMessage("Login.AssignmentAvailabilityFrom",
			                                  new Object[]{SystemConf.getTime(start), SystemConf.getDate(start)}));			
		}
		return sb.toString();
	}

	// A test was requested for the first time.
	protected void newTestRequested() {
		Assignment asgn = getAssignment();
		if (!isCurrent(asgn)) {
			die(getWhenCurrentMessage(asgn));
		}

		boolean authorized = false;
		// Without start authorization, an accepting assignment needs only a permission other than
		// ALLOW_NOTHING. Otherwise the student needs ALLOW_NEW_TEST or ALLOW_START_AND_GRADE, and
		// still not ALLOW_NOTHING.
		if (!asgn.isStartAuthorizationRequired()
				&& asgn.accepts(student)) {
			authorized = !student.isAllowed(StudentGateway.AUTHORIZATION_TYPE.ALLOW_NOTHING,
					asgn);
		} else {
			authorized = (student.isAllowed(StudentGateway.AUTHORIZATION_TYPE.ALLOW_NEW_TEST,
					asgn) || student.isAllowed(
					StudentGateway.AUTHORIZATION_TYPE.ALLOW_START_AND_GRADE, asgn))
					&& !student.isAllowed(StudentGateway.AUTHORIZATION_TYPE.ALLOW_NOTHING, asgn);
		}

		// An unauthorized student is redirected. An authorized one starts a new
		// test if there is no active test or it has expired.
		if (active == null || active.isExpired()) {
			if (authorized) {
				newTest();
			} else {
				retrictedAssignmentRedirect();
			}
		} else if (!authorized) {
			retrictedAssignmentRedirect();
		}
	}

	// Re-entry into question sheet.
	protected void reEnter(boolean reEntryFlagSet) {
		configureForReEntry(reEntryFlagSet);
		deliverAssignmentFrame(QuestionSheet.class);
	}

	// Re-entry requested. We're supposed to check authorization first. If the
	// student
	// is not authorized, then ask the proctor.
	protected void reEntryRequested() {
		// Has student been authorized to re-enter?
		if (student.isAllowed(StudentGateway.AUTHORIZATION_TYPE.ALLOW_RE_ENTRY)) {

			Date expiry = active.getExpiry();
			// An expiry equal to now counts as passed. Only then is the timer restarted, and only
			// for time-limited assignments.
			if (expiry != null && !expiry.after(new Date())) { // if the time
																// limit has
																// passed
				reEnter(true); // re-enter WITH restarting the timer.
			} else {
				reEnter(false); // re-enter WITHOUT restarting the timer.
			}
		} else {

			String message;
			Date expiry = active.getExpiry();
			if (expiry != null && !expiry.after(new Date())) { // if the
																// time allowed
																// has been
																// exceeded
				message = MessageUtils.getMessage("Login.RequestedPermissionTimeAllowedExceeded") 
	               + MessageUtils.getMessage("Login.ProctorShouldDecide");
			} else { // time did not expire yet.
				message = MessageUtils.getMessage("Login.RequestedPermissionToReenterTest")
					+ MessageUtils.getMessage("Login.ProctorShouldDecide");
			}
			cgi.put("authorizeMessage", message);
			
			// ask proctor
			authorize(StudentGateway.AUTHORIZATION_TYPE.ALLOW_RE_ENTRY);
		}
	}

	//grade the currently active test
	private void gradeActiveSheet() {
		String activeTest = active.getAssignmentClassName();
		long activeTestId = active.getAssignmentClassId();

		// Grading is silent only when show-results is exactly "false"; a missing value defaults to
		// "true".
		gradeSilently = "false".equals(cgi.getProperty("show-results","true"));
		cgi.put("new-test-proceed", String.valueOf(gradeSilently));
		cgi.put("testName", activeTest);
		cgi.put("testId", String.valueOf(activeTestId));
		gradeTestRequested();
	}

	
	// run - with an active test, re-enters it, grades it or asks which test
	// to work on; otherwise a new test is requested.
	public void run() {
		if (active != null) {
			cgi.put("newTest", "false");
			Assignment activeAsgn = active.getAnswerSheet().getAssignment();
			String activeTest = active.getAssignmentClassName();
			long activeTestId = active.getAssignmentClassId();
			// Has student asked for different test or 'make-up'

			
	        StudentGateway.AUTHORIZATION_TYPE modeRequested = getAuthType(cgi.getProperty("modeRequested", ""));
			// ALLOW_NOTHING or ALLOW_UNSET means no mode was chosen. The same assignment id is
			// treated as re-entry; a different one grades an ended active test first and otherwise
			// asks which test to work on.
			if ((modeRequested == StudentGateway.AUTHORIZATION_TYPE.ALLOW_NOTHING) 
					|| (modeRequested == StudentGateway.AUTHORIZATION_TYPE.ALLOW_UNSET)) { //new test beginning
				requestedTest = testName;
				requestedTestId = testId;
				if (activeTestId == requestedTestId) {
					cgi.put("modeRequested", StudentGateway.AUTHORIZATION_TYPE.ALLOW_RE_ENTRY.name());
					reEntryRequested();
				} else {
					// Or has end time been exceeded?
					if (isAssignmentEnded(activeAsgn, null)) {
						// WhichTest receives the ended test to grade with results hidden, along
						// with the test that was requested next.
						cgi.put("modeRequested", StudentGateway.AUTHORIZATION_TYPE.ALLOW_GRADING.name());
						cgi.put("show-results", "false");
						cgi.put("new-test-proceed", "true");
						cgi.put("oldTestName", activeTest);
						cgi.put("oldTestId", String.valueOf(activeTestId));
						cgi.put("requestedTest", requestedTest);
						cgi.put("requestedTestId", String.valueOf(requestedTestId));
						run(WhichTest.class);
					} else { // time is not up
						askWhichMode();
					}
				}
			} else if (modeRequested == StudentGateway.AUTHORIZATION_TYPE.ALLOW_RE_ENTRY) { //re-entry requested
				cgi.put("testName", activeTest);
				cgi.put("testId", String.valueOf(activeTestId));
				reEntryRequested();
			} else if (modeRequested == StudentGateway.AUTHORIZATION_TYPE.ALLOW_GRADING) { //grading requested
				gradeActiveSheet();
			} else { //grading previous assignment
				// Any other mode grades the active sheet with results hidden. Because show-results
				// is now "false", gradeActiveSheet sets gradeSilently to true. A missing testId
				// becomes 0.
				cgi.put("show-results", "false");
				requestedTest = cgi.getProperty("testName");
				requestedTestId = cgi.getIntProperty("testId",0);
				cgi.put("requestedTest", requestedTest);
				cgi.put("requestedTestId", String.valueOf(requestedTestId));
				gradeActiveSheet();
			}

		} else {
			newTestRequested();
		}
	}
}
