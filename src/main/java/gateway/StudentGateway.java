/*
 * Drives a student's session with an assignment: it resolves the student and their active test
 * record, checks lockdown and IP rules, and routes restricted or unauthorized students to the
 * authorization page. init must run before the other methods, because it caches the Student in the
 * HTTP session and sets the active record that getAssignment, reportTaskSwitch and showGrades
 * read. Authorization requests travel as the "modeRequested" value, set from AUTHORIZATION_TYPE
 * names, before control passes to the Authorize module. Request values shared with pages go into
 * cgi or onto the servlet request, and identifiers carried between requests are hidden with hide.
 */
package gateway;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.GatewayService;
import com.tallezo.mapleta.gateway.system.SystemConf;
import com.tallezo.mapleta.mail.mailsender.IMailSender;
import com.tallezo.mapleta.mail.mailsender.MailSenderFactory;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;
import com.tallezo.mapleta.session.Context;
import com.tallezo.mapleta.session.Role;
import com.tallezo.mapleta.session.auth.IpRangeFilter;

import java.io.File;
import java.net.InetAddress;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

import quavoNo.authorize.Authorize;

import skin.AssignmentFrame;
import skin.QuestionFrame;

public class StudentGateway extends Gateway {
	/**
	 * Kinds of permission a student can hold or request; constant order fixes each ordinal, so
	 * reordering changes what getAuthorizationType returns for a given index.
	 */
	public static enum AUTHORIZATION_TYPE {
		ALLOW_UNSET, ALLOW_NOTHING, ALLOW_NEW_TEST, ALLOW_RE_ENTRY, ALLOW_GRADING, ALLOW_START_AND_GRADE;

		public String toString() {
			return name();
		}

		public int getOrdinal() {
			return ordinal();
		}

		public static AUTHORIZATION_TYPE getAuthorizationType(
				int index) {
			// Index 2 gives ALLOW_NEW_TEST; an index below 0 or above 5 throws
			// ArrayIndexOutOfBoundsException.
			return values()[index];
		}
	}

	protected static Log log = LogFactory.getLog(StudentGateway.class);
	/**
	 * Directory of the test module pages; the three files below are HTML pages inside it, and
	 * REPORT_TASK_SWITCH is shown by reportTaskSwitch.
	 */
	protected static final File TEST = new File(
			SystemConf.MODULES, "test");
	protected static final File SYNTAX_REPORT = new File(
			TEST, "syntaxReport.html");
	protected static final File REPORT_TASK_SWITCH = new File(
			TEST, "reportTaskSwitch.html");
	protected static final File CLOSE_AND_REFOCUS = new File(
			TEST, "closeAndRefocus.html");

	/**
	 * Values of the actionID property that select what a request does; securityProblem compares
	 * against several of them.
	 */
	public static final String NEXT_ACTION = "next";
	public static final String PREV_ACTION = "back";
	public static final String GRADE_ACTION = "grade";
	public static final String QUIT_SAVE_ACTION = "quit_save";
	public static final String REFRESH_ACTION = "refresh";
	public static final String REPORT_TASK_SWITCH_ACTION = "reporttaskswitch";
	public static final String GOTO_ACTION = "goto";
	public static final String CONFIRMED_GRADE_REQUEST_ACTION = "really-grade";
	public static final String TEST_DETAILS_ACTION = "viewdetails";
	public static final String VIEW_GRADE_ACTION = "viewgrade";
	public static final String SHOW_QUESTION_ACTION = "showQuestion";
	public static final String SHOW_ALL_QUESTIONS_ACTION = "showAllQuestions";
	public static final String TRY_AGAIN_ACTION = "try_again";
	public static final String TRY_ANOTHER_ACTION = "try_another";
	public static final String HINT_ACTION = "hint";
	public static final String SOLUTION_ACTION = "solution";
	protected static final String FINISH_SESSION_ACTION = "finishsession";
	public static final String QUIT_SAVE_MASTERY_ACTION = "quit_save_mastery";
	public static final String ASSIGNMENT_MODE = "assignment_mode";

	/**
	 * Record of the test the student has under way; set to null for practice and tutorial modes,
	 * or when its assignment is no longer in the class configuration.
	 */
	protected Student.ActiveTestRecord active;
	protected Student student;
	/**
	 * Cache filled on the first lookup by testId in getAssignment().
	 */
	private Assignment theAssignment;

	public void init() {
		super.init();
		String uid = getUser().getUid();

		// Get the cached Student, assuming they have one:
		Object o = getSession().getAttribute("student");
		// A Student is reused from the session only if its active class matches the class in the
		// context; otherwise it is reloaded, and it is stored in the session again either way.
		if (o != null) {
			student = (Student)o;
			// Reload the Student if their active class is different
			// than the class in their context:
			ClassDTO activeClass = getContext().getClassDTO();
			if (activeClass == null) {
				die(MessageUtils.getMessage(
						"StudentGateway.Error.SystemUnsureOfYourIdentity")
						+ "<br/>  "
						+ MessageUtils.getMessage(
								"StudentGateway.Error.ReturnToClassHomepage",
								new Object[] {student.getActiveClass()
								.getClassDTO().getName() }));
			}
			if (student.getActiveClass().getClassDTO().compareTo(activeClass) != 0) {
				student = getClassConf().getStudent(uid);
			}
		} else {
			student = getClassConf().getStudent(uid);
		}
		getSession().setAttribute("student", student);

		// A request parameter takes precedence over the hidden property of the same name.
		String assignmentMode = cgi.getRequest().getParameter(ASSIGNMENT_MODE);
		if (assignmentMode == null) {
			assignmentMode = getHiddenProperty(ASSIGNMENT_MODE);
		}
		if (Assignment.Mode.PRACTICE.getName().equals(assignmentMode)
				|| Assignment.Mode.TUTORIAL.getName().equals(assignmentMode)) {
			active = null;
		} else {
			active = student.getActive();
		}
		// A record with no answer sheet, or a sheet with no assignment, is treated as
		// unrecoverable and raises a RuntimeException with a localized message.
		if (active != null) {
			AnswerSheet sheet = active.getAnswerSheet();
			if (sheet == null) {
				String msg = MessageUtils.getMessage(
						"StudentGateway.Error.MissingAssignment", new Object[] {
						active.getAssignmentClassName(), student.getLogin() });
				throw new RuntimeException(msg);
			}
			Assignment a = sheet.getAssignment();
			Assignment activeAssignment = a;
			if (a == null) {
				TestRecordDTO testRecordDTO = active.getTestRecordDTO();
				// Fallback names keep the error message readable when the test record lacks an
				// assignment or a class.
				String assignmentName = MessageUtils
						.getMessage("StudentGateway.Name.UnknownAssignment");
				if (testRecordDTO != null && testRecordDTO.getAssignment() != null) {
					assignmentName = testRecordDTO.getAssignment().getName();
				}

				String classname = MessageUtils.getMessage("StudentGateway.Name.UnknownClass");
				if (testRecordDTO != null && testRecordDTO.getClassDTO() != null) {
					classname = active.getTestRecordDTO().getClassDTO().getName();
				}
				String user = student.getLogin();
				String msg = MessageUtils.getMessage("StudentGateway.Error.MissingAssignmentContent", new Object[] {assignmentName, classname, user});
				throw new RuntimeException(msg);
			}
			// When the record belongs to a different assignment than the requested testId, the
			// requested assignment supplies the lockdown settings, and a practice or tutorial
			// target drops the active record.
			if (!a.getClassConf().containsAssignment(a)) {
				active = null;
			} else if (a.getAssignmentClassId() != testId) {
				Assignment asgn = student.getActiveClass()
						.getAssignmentByAssignmentClassId(testId);
				activeAssignment = asgn;
				if (asgn.getMode() == Assignment.Mode.PRACTICE
						|| asgn.getMode() == Assignment.Mode.TUTORIAL) {
					active = null;
				}
			}
			cgi.put("lockdownCalculator", activeAssignment
					.getLockdownCalculator());
			if (activeAssignment.isUseLockdown()) {
				cgi.put("lockdownRequired", "true");
			}
		}

		// Carries the class name, test name and test id to the next request as hidden properties.
		hide("className", getContext().getClassName());
		hide("testName");
		hide("testId");

		cgi.put("hideMyProfile", "true");
	}

	public void run() {
	}

	/**
	 * Prefers the assignment of the active record's answer sheet and otherwise falls back to the
	 * lookup by testId.
	 */
	public Assignment getAssignment(Student student) {
		Assignment asgn = null;
		if (active != null) {
			AnswerSheet sheet = active.getAnswerSheet();
			asgn = sheet.getAssignment();
		} else {
			asgn = getAssignment();
		}
		return asgn;
	}

	public Assignment getAssignment() {
		// For testId -1 no lookup happens and the cached value, possibly null, is returned as is.
		if (testId == -1) {
			// this should be a practice assignment
		} else if (theAssignment == null) {
			ClassConf cc = getClassConf();
			theAssignment = cc.getAssignmentByAssignmentClassId(testId);
			if (theAssignment == null)
				throw new InvalidTestNameException(cgi.getProperty("testName", String.valueOf(testId)));
		}
		return theAssignment;
	}

	/**
	 * Publishes the requested mode by its constant name, then hands control to the Authorize
	 * module.
	 */
	protected void authorize(AUTHORIZATION_TYPE authorize_request) {
		cgi.put("modeRequested", authorize_request.name());
		run(Authorize.class);
	}

	/**
	 * Matching is exact and case-sensitive, so "allow_grading" or any unknown text yields
	 * ALLOW_UNSET; a null type throws NullPointerException.
	 */
	public static AUTHORIZATION_TYPE getAuthType(String type) {
		AUTHORIZATION_TYPE t;
		if (type.equals(AUTHORIZATION_TYPE.ALLOW_NEW_TEST.name())) {
			t = AUTHORIZATION_TYPE.ALLOW_NEW_TEST;
		} else if (type.equals(AUTHORIZATION_TYPE.ALLOW_RE_ENTRY.name())) {
			t = AUTHORIZATION_TYPE.ALLOW_RE_ENTRY;
		} else if (type.equals(AUTHORIZATION_TYPE.ALLOW_GRADING.name())) {
			t = AUTHORIZATION_TYPE.ALLOW_GRADING;
		} else if (type.equals(AUTHORIZATION_TYPE.ALLOW_START_AND_GRADE.name())) {
			t = AUTHORIZATION_TYPE.ALLOW_START_AND_GRADE;
		} else if (type.equals(AUTHORIZATION_TYPE.ALLOW_NOTHING.name())) {
			t = AUTHORIZATION_TYPE.ALLOW_NOTHING;
		} else {
			t = AUTHORIZATION_TYPE.ALLOW_UNSET;
		}
		return t;
	}

	/**
	 * Each permission is looked up as a message key equal to its constant name; a null
	 * permissionType falls through to ALLOW_UNSET's message.
	 */
	public static String getLocalizedPermissionString(
			HttpServletRequest request, AUTHORIZATION_TYPE permissionType) {
		String permission;
		if (permissionType == AUTHORIZATION_TYPE.ALLOW_NEW_TEST) {
			permission = MessageUtils.getMessage(AUTHORIZATION_TYPE.ALLOW_NEW_TEST.toString());
		} else if (permissionType == AUTHORIZATION_TYPE.ALLOW_RE_ENTRY) {
			permission = MessageUtils.getMessage(AUTHORIZATION_TYPE.ALLOW_RE_ENTRY.toString());
		} else if (permissionType == AUTHORIZATION_TYPE.ALLOW_GRADING) {
			permission = MessageUtils.getMessage(AUTHORIZATION_TYPE.ALLOW_GRADING.toString());
		} else if (permissionType == AUTHORIZATION_TYPE.ALLOW_START_AND_GRADE) {
			permission = MessageUtils.getMessage(AUTHORIZATION_TYPE.ALLOW_START_AND_GRADE.toString());
		} else if (permissionType == AUTHORIZATION_TYPE.ALLOW_NOTHING) {
			permission = MessageUtils.getMessage(AUTHORIZATION_TYPE.ALLOW_NOTHING.toString());
		} else {
			permission = MessageUtils.getMessage(AUTHORIZATION_TYPE.ALLOW_UNSET.toString());
		}
		return permission;
	}

	protected void retrictedAssignmentRedirect() {
		Assignment asgn = getClassConf().getAssignmentByAssignmentClassId(
				testId);
		StringBuffer restrictionsInHTML = new StringBuffer();
		asgn.getRestrictionString(restrictionsInHTML);
		// Checks run in this order, so a student with ALLOW_NOTHING gets the denial paragraph even
		// if they also hold other permissions.
		if (student.isAllowed(AUTHORIZATION_TYPE.ALLOW_NOTHING, asgn)) {
			restrictionsInHTML.append("<p>"
					+ MessageUtils.getMessage(
							"StudentGateway.Msg.StudentDeniedAssignmentAccess")
					+ "</p>");
		} else if (student.isAllowed(AUTHORIZATION_TYPE.ALLOW_RE_ENTRY, asgn)) {
			restrictionsInHTML.append("<p>"
					+ MessageUtils.getMessage(
							"StudentGateway.Msg.StudentAuthorizedForReenter")
					+ "</p>");
		} else if (student.isAllowed(AUTHORIZATION_TYPE.ALLOW_GRADING, asgn)) {
			restrictionsInHTML.append("<p>"
					+ MessageUtils
							.getMessage("StudentGateway.Msg.StudentAuthorizedToGrade")
					+ "</p>");
		} else if (asgn.accepts(student)) {
			String msg = "<p>"
				+ MessageUtils.getMessage("StudentGateway.Msg.ToStartQuavoNo")
				+ "</p>";
			cgi.put("authorizeMessage", msg);
			authorize(AUTHORIZATION_TYPE.ALLOW_NEW_TEST);
			return;
		} else {
			// Student does not meet requirements
			// Do nothing
		}

		// The restriction HTML and the requested mode, defaulting to ALLOW_NEW_TEST, are placed on
		// the request for the page that RestrictedAssignment.do renders.
		cgi.getRequest().setAttribute("criteria", restrictionsInHTML);
		cgi.getRequest().setAttribute(
				"modeRequested",
				cgi.getProperty("modeRequested",
						AUTHORIZATION_TYPE.ALLOW_NEW_TEST.toString()));
		// The message combines the localized lead-in, the assignment policy heading and the
		// restriction HTML indented in a one-row table.
		String authorizeMessage = MessageUtils
				.getMessage("StudentGateway.Msg.StudentRequestedAuthorization")
				+ "<p>"
				+ "<u>"
				+ MessageUtils
						.getMessage("StudentGateway.AssignmentPolicies")
				+ "</u> "
				+ MessageUtils
						.getMessage("StudentGateway.Msg.CanOnlyTakeTestIf")
				+ "<table><tr><td width=30></td><td>"
				+ restrictionsInHTML + "</td></tr></table>";

		cgi.getRequest().setAttribute("authorizeMessage", authorizeMessage);
		// The frame offers Cancel, which closes the window, and Request an exception, whose action
		// posts to the Authorize module.
		AssignmentFrame fr = new AssignmentFrame(this);
		fr.setTarget(GatewayService.getServerURL()
				+ "proctor/RestrictedAssignment.do");
		fr.addButton("cancel", MessageUtils
				.getMessage("StudentGateway.Button.Cancel.Label"),
				"closeWindow();", MessageUtils
						.getMessage("StudentGateway.Button.Cancel.Comment"));
		fr.addButton("exception", MessageUtils
				.getMessage("StudentGateway.Button.RequestException.Label"),
				"doAction('Request an exception')", MessageUtils
						.getMessage("StudentGateway.Button.RequestException.Comment"));
		fr.setAction("modules/" + Authorize.class.getName());
		fr.manage();
	}

	protected boolean doAccessTest(final Assignment assignment) {
		Context context = Context.getContext(getSession());
		// Both checks apply only to the STUDENT role, and the IP check runs only when the lockdown
		// check did not fire.
		if (assignment.isUseLockdown()
				&& context.isUsingLockdownBrowser() == false
				&& context.getRole() == Role.STUDENT) {
			die(MessageUtils.getMessage("Test.LockdownBrowserRequired",
					new Object[] {GatewayService.getServerURL(),
							GatewayService.getServerURL() }));
		} else if (assignment.getIpRestrictions() != ""
				&& context.getRole() == Role.STUDENT) {
			// The address is the servlet request's remote address, so it is whatever address the
			// server sees the connection come from.
			String ipAddress = getHttpServletRequest().getRemoteAddr();
			if (isIpMatch(ipAddress, assignment.getIpRestrictions()) == false) {
				die(MessageUtils.getMessage("Test.IpMismatch",
						new Object[] {ipAddress }));
			}
		}
		return true;
	}

	/**
	 * Accepts when the list is blank; otherwise each newline-separated entry is trimmed, stripped
	 * of carriage returns and tried in turn, and the first match wins.
	 */
	private static boolean isIpMatch(final String ipAddress,
			final String netmasks) {
		if (netmasks.trim().length() > 0) {
			for (final String curMask : netmasks.split("\n")) {
				boolean result = isSingleMatch(ipAddress, curMask.trim()
						.replaceAll("(\\r|\\n)", ""));
				if (result == true) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	private static boolean isSingleMatch(final String ipAddress,
			final String mask) {
		// An entry containing "*" is treated as a wildcard pattern, and any other entry as a
		// network range.
		if (mask.contains("*")) {
			return isWildcardMatch(ipAddress, mask);
		} else { // is netmask
			return isNetmaskMatch(ipAddress, mask);
		}
	}

	private static boolean isWildcardMatch(final String ipAddress,
			final String mask) {
		String regex = mask.trim().replaceAll("\\*", "[0-9]*");
		return ipAddress.matches(regex);
	}

	private static boolean isNetmaskMatch(final String ipAddress,
			final String mask) {
		// Any failure, such as an unparsable range or an address that cannot be resolved, counts
		// as no match rather than an error.
		try {
			IpRangeFilter filter = new IpRangeFilter(mask);
			return filter.isInRange(InetAddress.getByName(ipAddress));
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Emails the class instructor that the student switched tasks, then shows the report page in
	 * the question frame.
	 */
	protected void reportTaskSwitch(QuestionFrame fr) {
		String studentName = student.getFullName();
		String studentEmail = student.getEmail();

		Assignment asgn = getAssignment(student);
		String className = asgn.getClassName();
		String assignmentName = asgn.getName();

		// Set up notification email
		String instructorName = asgn.getClassDTO().getInstructor()
				.getDisplayName();
		String instructorEmail = asgn.getClassDTO().getInstructor().getEmail();
		String emailSubject = MessageUtils.getMessage(
				"msg.ReportTaskSwitch.Subject", new Object[] {studentName});
		String emailBody = MessageUtils.getMessage(
				"msg.ReportTaskSwitch.Body", new Object[] {instructorName,
						studentName, studentEmail, assignmentName, className });

		// Send email
		try {
			IMailSender mailSender = MailSenderFactory.sender();
			mailSender.setTextMessage(emailBody);
			mailSender.setSubject(emailSubject);
			mailSender.setToAddress(instructorEmail);
			mailSender.send();
		} catch (Exception e) {
			// Don't handle exception
		}

		// Display message to student
		fr.setContent(REPORT_TASK_SWITCH);
		fr.setActiveButton("MenuItem.actions.assignment.back", true);
		fr.setActiveButton("MenuItem.actions.assignment.next",
				false);
		fr.setActiveButton("MenuItem.spacer", false);
		fr.setActiveButton("MenuItem.actions.assignment.grade",
				false);
		fr.setActiveButton("MenuItem.actions.assignment.help", true);
		fr
				.setActiveButton("MenuItem.actions.assignment.quit_save", false);
		fr.manage();
	}

	/**
	 * @return true if the request should not proceed
	 */
	protected boolean  securityProblem() {
		// A student holding ALLOW_NOTHING is stopped; the actionID sets the mode offered next:
		// next, back and goto request ALLOW_RE_ENTRY, and grade requests ALLOW_GRADING.
		boolean stopRequest = false;
		if (student.isAllowed(AUTHORIZATION_TYPE.ALLOW_NOTHING)){
			String action = cgi.getProperty("actionID","");
			if (action.equals(NEXT_ACTION)) {
				cgi.getRequest().setAttribute("modeRequested", AUTHORIZATION_TYPE.ALLOW_RE_ENTRY.toString());
			} else if (action.equals(PREV_ACTION)) {
				cgi.getRequest().setAttribute("modeRequested", AUTHORIZATION_TYPE.ALLOW_RE_ENTRY.toString());
			} else if (action.equals(GOTO_ACTION)) {
				cgi.getRequest().setAttribute("modeRequested", AUTHORIZATION_TYPE.ALLOW_RE_ENTRY.toString());
			} else if (action.equals(GRADE_ACTION)) {
				cgi.getRequest().setAttribute("modeRequested", AUTHORIZATION_TYPE.ALLOW_GRADING.toString());
			} else if (action.equals(QUIT_SAVE_ACTION)) {
				stopRequest = false;
			} else {
				stopRequest = false;
			}

			stopRequest = true;
		}
		return stopRequest;
	}

	protected void showGrades(AnswerSheet sheet, boolean justLoaded,
			int currPage) {
		// Score and total come from the Grade computed for the whole answer sheet.
		Grade grade = Grade.getGrade(sheet);
		double score = grade.score();
		double total = grade.getTotal();
		// On a fresh load, a wrong answer on the current page has its weighted grade removed from
		// the score: a page grade of 0.5 with weighting 2 subtracts 1.0.
		if (justLoaded) {
			if (sheet.getAnswerSheetItemDTO(currPage).isWrong()) {
				double currGrade = sheet.getGrade(currPage)
						* sheet.getWeighting(currPage);
				score -= currGrade;
			}
		}
		// Rounds to one decimal place: a score of 7.46 becomes Math.round(74.6) / 10.0 = 7.5.
		double factor = 10.0;
		cgi.put("isShowCurrentGrade", "true");
		cgi.put("currentGrade", Math.round(score * factor) / factor);
		cgi.put("maxGrade", total);
	}
}
