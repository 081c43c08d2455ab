/*
 * Checks the rules the student modules enforce, each through the same launch-and-post flow. It
 * covers the start and end of the availability window, who may authorise and what prerequisites
 * do, and the choices offered when another test is active. It also covers an unknown class,
 * quitting with no test, going back in a practice without resubmission, the countdown and expiry,
 * and how targeted retakes and rework copy answers. The class and two default questions are
 * created once, and each test builds its own assignments and Browser. Several tests clear the
 * session to act like a fresh visit, so state must come from storage.
 */
package quavoNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.AssignmentAdvancedPolicyDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.UserDTO;
import com.tallezo.mapleta.session.Role;

import gateway.AnswerSheet;
import gateway.Assignment;
import gateway.Student;

import java.text.DateFormat;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the student modules rest on: availability window, authorisation decisions, page saving,
 * the timer and retake copying, each through the module servlet.
 */
public class StudentRulesTest {
	private static ClassDTO c;
	private static long q1, q2;

	@BeforeClass
	public static void makeClass() throws Exception {
		c = Browser.klass();
		q1 = Browser.question(c, null);
		q2 = Browser.question(c, null);
	}

	/**
	 * Formats the current time plus fromNow milliseconds in the default locale's medium date and
	 * time style, the form the start= and end= settings are given in here. A negative offset gives
	 * a past time.
	 */
	private static String date(long fromNow) {
		return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM).format(new Date(System.currentTimeMillis() + fromNow));
	}

	@Test
	public void availabilityWindowRefusesEarlyAndLateStarts() throws Exception {
		// One day in milliseconds, 24 * 3600 * 1000 = 86,400,000, kept as a long so it can be
		// negated and added to the clock.
		long day = 24L * 3600 * 1000;
		Assignment early = Browser.assignment(c, 0, 1, "start=" + date(day) + "\n", q1);
		Browser b = new Browser();
		String page = b.launch("quavoNo.Login", early);
		assertTrue(page, page.contains(Login.getWhenCurrentMessage(early)));
		// The dummy arguments take the place of the dates, and only the leading 20 characters of
		// the message are compared.
		assertTrue(page, page.contains(MessageUtils.getMessage("Login.AssignmentAvailabilityFrom", "x", "y").substring(0, 20)));
		Assignment late = Browser.assignment(c, 1, 1, "end=" + date(-day) + "\n", q1);
		page = b.launch("calveVex.Login", late);
		assertTrue(page, page.contains(Login.getWhenCurrentMessage(late)));
		// Neither refused launch leaves a record active.
		assertNull(b.student().getActive());
		// the start instant itself is not yet open, the end instant is already closed
		assertFalse(Login.isAssignmentStarted(early, early.getStart()));
		assertTrue(Login.isAssignmentEnded(late, late.getEnd()));
	}

	@Test
	public void onlyAProctorOfTheClassAuthorisesAndPrerequisitesLeadToTheRestrictedPage() throws Exception {
		Assignment a = Browser.assignment(c, 0, 1, "preAuthorized=true\n", q1);
		// A user enrolled as a student of the class, with a known password, tries to act as
		// proctor and is refused.
		UserDTO student = Browser.user("pw", "secret");
		ServiceFactory.userRolesInClassesService().addProfilesToClass(new Long[] {student.getId()}, c.getCid(), Role.STUDENT, null, true);
		Browser b = new Browser();
		b.launch("quavoNo.Login", a);
		String page = b.post("quavoNo.authorize.Authorize", "actionID", "authorize", "proctorLogin", student.getUid(),
				"proctorPassword", "secret");
		assertTrue(page, page.contains(MessageUtils.getMessage("Authorize.Error.InvalidProctor")));
		assertNull(b.student().getActive());

		Assignment first = Browser.assignment(c, 1, 1, null, q1);
		Assignment after = Browser.assignment(c, 0, 1, null, q1);
		// Adds and stores an advanced policy on after that refers to first, which this student has
		// not taken. The launch then forwards to the restricted page, whose frame posts to the
		// proctor authorisation.
		after.getAdvancedPolicy().add(new AssignmentAdvancedPolicyDTO(after.getAssignmentClassId(), 0, 0, true, 1, first.getContentId()));
		after.persistAdvancedPolicy();
		b = new Browser();
		b.launch("quavoNo.Login", after);
		assertEquals("/proctor/RestrictedAssignment.do", b.http.forwardedTo);
		assertEquals("modules/quavoNo.authorize.Authorize", b.http.attrs.get("frame_action"));
		assertNull(b.student().getActive());
	}

	@Test
	public void anActiveTestIsReenteredWithTheProctorAndAnotherTestGoesThroughWhichTest() throws Exception {
		Assignment test = Browser.assignment(c, 0, 1, "preAuthorized=true\n", q1, q2);
		Assignment other = Browser.assignment(c, 1, 1, null, q1);
		Browser b = new Browser();
		b.launch("quavoNo.Login", test);
		b.authorize(c, Browser.PROCTOR_PASSWORD);
		b.follow();
		// Leaves the test active with an answer on page 0.
		b.post("quavoNo.QuestionSheet", "actionID", "next", "ans.0.type", "string", "ans.0.value", "1");

		// Launching other while the test is active shows a choice form posting back to
		// calveVex.Login, with re-entry, grading and a new test.
		String page = b.launch("calveVex.Login", other);
		assertTrue(page, page.contains("action=\"modules/calveVex.Login\"") && page.contains("'ALLOW_RE_ENTRY'")
				&& page.contains("'ALLOW_GRADING'") && page.contains("'ALLOW_NEW_TEST'"));

		// A cleared session means a new visit, and re-entering the proctored test asks for the
		// proctor again.
		b.session.clear();
		page = b.launch("quavoNo.Login", test);
		assertTrue(page, page.contains("value=\"ALLOW_RE_ENTRY\""));
		b.authorize(c, Browser.PROCTOR_PASSWORD);
		assertTrue(b.http.redirectedTo, b.http.redirectedTo.contains("noLoad=") && b.http.redirectedTo.contains("currPage=0"));
		page = b.follow();
		assertTrue(page, page.contains("name=\"ans.0.value\" value=\"1\" checked"));

		// Ending the test a second ago removes re-entry from the offered choices.
		test.setEnd(new Date(System.currentTimeMillis() - 1000));
		test.makePersistent();
		b.session.clear();
		page = b.launch("calveVex.Login", other);
		assertTrue(page, page.contains("'ALLOW_NEW_TEST'") && !page.contains("'ALLOW_RE_ENTRY'"));
		assertTrue(page, page.contains("action=\"modules/quavoNo.Login\""));
		// grading the ended test needs the proctor; the requested test starts after the sign-in
		page = b.post("quavoNo.Login", "modeRequested", "ALLOW_NEW_TEST");
		assertTrue(page, page.contains("value=\"ALLOW_GRADING\""));
		b.authorize(c, Browser.PROCTOR_PASSWORD);
		assertTrue(b.http.redirectedTo, b.http.redirectedTo.contains("/modules/calveVex.QuestionSheet?"));
		assertEquals(other.getAssignmentClassId(), b.student().getActive().getAssignmentClassId());
		// The ended test was graded into exactly one finished record.
		assertEquals(1, StudentModulesTest.records(b, test).size());
	}

	@Test
	public void aLaunchIntoAnUnknownClassNamesTheClass() throws Exception {
		String name = "No Such Class " + System.nanoTime();
		// Launches by a class name that no class has; nanoTime keeps the name unused.
		String page = new Browser().launch("calveVex.Login", name, 902, "Homework");
		assertTrue(page, page.contains(MessageUtils.getMessage("Gateway.Error.NoSuchClass", name)));
	}

	@Test
	public void quitWithoutAnActiveTestClosesTheWindow() throws Exception {
		Browser b = new Browser();
		// The launch redirect is never followed and the quit goes to the quavoNo sheet. The page
		// must close the window, and nothing written may be an error page.
		b.launch("practiceTest.PracticeTest", Browser.assignment(c, 2, 1, null, q1));
		String page = b.post("quavoNo.QuestionSheet", "actionID", "quit_save");
		assertTrue(page, page.contains("closeWindow();"));
		assertFalse(b.http.out.toString(), b.http.out.toString().contains("System Error"));
	}

	@Test
	public void aPracticeWithoutResubmissionRefusesToGoBackToAnAnsweredPage() throws Exception {
		Assignment a = Browser.assignment(c, 2, 1, null, q1, q2);
		// Without resubmission, "back" from page 1 to the answered page 0 is refused with a
		// message.
		a.setAllowResubmitQuestion(false);
		a.makePersistent();
		Browser b = new Browser();
		b.launch("practiceTest.PracticeTest", a);
		b.follow();
		String page = b.post("practiceTest.QuestionSheet", "actionID", "next", "ans.0.type", "string", "ans.0.value", "0");
		assertTrue(page, page.contains("name=\"ans.1.value\""));
		page = b.post("practiceTest.QuestionSheet", "actionID", "back");
		assertTrue(page, page.contains("You cannot view questions that you have already answered"));
	}

	@Test
	public void theClockCountsDownAndAnExpiredTestGoesToGradingOrRestartsOnReentry() throws Exception {
		// No preAuthorized setting, so the launch goes to the sheet without a proctor.
		Assignment a = Browser.assignment(c, 0, 1, "timeLimit=5\n", q1, q2);
		Browser b = new Browser();
		b.launch("quavoNo.Login", a);
		String page = b.follow();
		// Pulls the seconds argument of startClock from the page. timeLimit=5 starts it at 5 * 60
		// = 300 seconds, and the lower bound of 290 leaves room for time spent before the page
		// renders.
		int left = Integer.parseInt(page.replaceAll("(?s).*startClock\\((\\d+)\\).*", "$1"));
		assertTrue(page, left > 290 && left <= 300);

		// Moves expiry a second into the past so the next request finds the time used up.
		b.student().getActive().setExpiry(new Date(System.currentTimeMillis() - 1000));
		// The answer posted with the expired refresh is still saved, and the page sends the
		// student to grading.
		page = b.post("quavoNo.QuestionSheet", "actionID", "refresh", "ans.0.type", "string", "ans.0.value", "0");
		assertTrue(page, page.contains("action=\"modules/gradeQuavoNo.Login\"") && page.contains("time allowed"));
		assertEquals("0", b.student().getActive().getAnswerSheet().getResponse(0).getValue(0));

		// Re-entry after a session clear, with the proctor, restarts the clock: the new expiry is
		// more than 290 seconds away.
		b.session.clear();
		b.launch("quavoNo.Login", a);
		b.authorize(c, Browser.PROCTOR_PASSWORD);
		assertTrue(b.student().getActive().getExpiry().getTime() > System.currentTimeMillis() + 290000);
	}

	@Test
	public void aTargetedRetakeKeepsTheRightAnswersAndAReworkClearsThem() throws Exception {
		// First attempt: page 0 right with "0" and page 1 wrong with "1", then graded.
		Assignment targeted = Browser.assignment(c, 1, 2, "targeted=true\n", q1, q2);
		Browser b = new Browser();
		b.launch("calveVex.Login", targeted);
		b.follow();
		b.post("calveVex.QuestionSheet", "actionID", "next", "ans.0.type", "string", "ans.0.value", "0");
		b.post("calveVex.QuestionSheet", "actionID", "grade", "ans.1.type", "string", "ans.1.value", "1");
		long last = b.student().getTestRecord().getId();

		// The second launch starts a retake, with noLoad in the redirect as on a re-entry.
		b.launch("calveVex.Login", targeted);
		assertTrue(b.http.redirectedTo, b.http.redirectedTo.contains("newTest=retake") && b.http.redirectedTo.contains("noLoad="));
		String page = b.follow();
		assertEquals(MessageUtils.getMessage("msg.Assignment.Targeted.Retake", targeted.getName()), b.http.attrs.get("alert"));
		assertTrue(page, page.contains("correct_small.gif"));
		// The retake is a new record: page 0 keeps its right answer and is not marked wrong, while
		// page 1 has no response and is marked wrong.
		Student.ActiveTestRecord retake = b.student().getActive();
		assertNotEquals(last, retake.getId());
		AnswerSheet sheet = retake.getAnswerSheet();
		assertEquals("0", sheet.getResponse(0).getValue(0));
		assertFalse(sheet.getAnswerSheetItemDTO(0).isWrong());
		assertNull(sheet.getResponse(1));
		assertTrue(sheet.getAnswerSheetItemDTO(1).isWrong());

		// A reworkable assignment graded once also starts a retake, but its right answer is not
		// carried over.
		Assignment rework = Browser.assignment(c, 1, 1, "reworkable=true\n", q1);
		b = new Browser();
		b.launch("calveVex.Login", rework);
		b.follow();
		b.post("calveVex.QuestionSheet", "actionID", "grade", "ans.0.type", "string", "ans.0.value", "0");
		b.launch("calveVex.Login", rework);
		assertTrue(b.http.redirectedTo, b.http.redirectedTo.contains("newTest=retake"));
		assertNull(b.student().getActive().getAnswerSheet().getResponse(0));
	}
}
