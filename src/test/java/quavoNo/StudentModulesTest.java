/*
 * Drives each student module end to end through a simulated browser. Each test builds an
 * assignment in a shared class, launches it through a module's Login, follows the redirect and
 * posts form actions to the module sheet. It then checks the rendered HTML against the stored
 * state: the student's active record, and the finished records that records() fetches. The class
 * and two questions are made once for all tests, so each test creates its own assignment and
 * Browser and shares nothing else. Two tests swap the mailServers system property and put it back
 * in a finally block, so later tests see the old value.
 */
package quavoNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tallezo.mapleta.application.Constants;
import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.AnswerSheetItemDTO;
import com.tallezo.mapleta.pm.dto.ClassDTO;
import com.tallezo.mapleta.pm.dto.TestRecordDTO;

import gateway.Assignment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The student modules from start to result (proctored test, homework, printable homework, practice,
 * study session, grade-and-start and the mails), each through the module servlet after a signed launch.
 */
public class StudentModulesTest {
	/**
	 * Shared by every test of the class; set once in makeClass before any test runs.
	 */
	private static ClassDTO c;
	private static long q1, q2;

	@BeforeClass
	public static void makeClass() throws Exception {
		c = Browser.klass();
		// q1 carries two hints and a solution for the study session test, while q2 is built with
		// null settings. For q1 the tests treat the answer "0" as right and "1" as wrong, e.g. "0"
		// with nothing on the second page gives 1 / 2.
		q1 = Browser.question(c, "hint.1=first-hint\nhint.2=second-hint\nsolution=the-solution\n");
		q2 = Browser.question(c, null);
	}

	/**
	 * Returns the finished (inactive) records of the browser's student for the assignment in its
	 * class, where graded scores are read. StudentRulesTest calls it too, so it stays
	 * package-visible.
	 */
	static List<TestRecordDTO> records(Browser b, Assignment a) throws Exception {
		return ServiceFactory.testRecordService().getInactiveForUserByAssignment(b.student().getId(),
				a.getAssignmentDTO().getId(), a.getClassDTO().getCid());
	}

	@Test
	public void proctoredTestStartsWithTheProctorAndIsGradedAfterTheSyntaxReport() throws Exception {
		// preAuthorized makes the launch stop at the proctor sign-in; exitText is checked on the
		// result page.
		Assignment a = Browser.assignment(c, 0, 1, "preAuthorized=true\nexitText=exit-words\n", q1, q2);
		Browser b = new Browser();
		String page = b.launch("quavoNo.Login", a);
		assertTrue(page, page.contains("name=\"proctorLogin\"") && page.contains("value=\"ALLOW_NEW_TEST\""));
		// A wrong proctor password is refused and no test record becomes active.
		page = b.authorize(c, "wrong");
		assertTrue(page, page.contains(MessageUtils.getMessage("Authorize.Error.InvalidProctor")));
		assertNull(b.student().getActive());

		b.authorize(c, Browser.PROCTOR_PASSWORD);
		// The redirect starts with the "/ta" context path that FakeHttp reports.
		assertTrue(b.http.redirectedTo, b.http.redirectedTo.startsWith("/ta/modules/quavoNo.QuestionSheet?"));
		page = b.follow();
		assertTrue(page, page.contains("name=\"ans.0.value\""));
		// "next" both saves the answer of page 0 and moves to page 1, as the stored value on the
		// active record shows.
		page = b.post("quavoNo.QuestionSheet", "actionID", "next", "ans.0.type", "string", "ans.0.value", "0");
		assertTrue(page, page.contains("name=\"ans.1.value\""));
		assertEquals("0", b.student().getActive().getAnswerSheet().getResponse(0).getValue(0));

		// Grading with the second question unanswered only warns: the page links back to the
		// unanswered page and asks for really-grade to confirm.
		page = b.post("quavoNo.QuestionSheet", "actionID", "grade");
		assertTrue(page, page.contains("doReturn(1)") && page.contains(MessageUtils.getMessage("QuestionSheet.NotAnsweredYet"))
				&& page.contains("name=\"really-grade\" value=\"true\""));
		// Once confirmed, grading still waits for a second proctor sign-in in ALLOW_GRADING mode.
		page = b.post("quavoNo.QuestionSheet", "actionID", "grade", "really-grade", "true");
		assertTrue(page, page.contains("name=\"proctorLogin\"") && page.contains("value=\"ALLOW_GRADING\""));
		b.authorize(c, Browser.PROCTOR_PASSWORD);
		page = b.follow();
		// Traced score: page 0 right and page 1 empty give 1 / 2 and a stored score of 1.0, and
		// the active record is cleared.
		assertTrue(page, page.contains("1 / 2") && page.contains("exit-words") && page.contains("showQuestion(1)"));
		assertNull(b.student().getActive());
		assertEquals(1.0, records(b, a).get(0).getScore(), 1e-9);
	}

	@Test
	public void homeworkIsStartedReenteredAndGradedWithTheMailToTheInstructorTried() throws Exception {
		Assignment a = Browser.assignment(c, 1, 1, "emailNotified=true\naddress=teacher@example.org\n", q1, q2);
		// Kept so the finally block can restore it.
		String old = Constants.getProperty("mailServers");
		// Points mail at a local port where the test expects no listener, so the grade mail fails
		// and the page reports it without blocking the grade.
		ServiceFactory.systemPropertyService().updateProperties(Collections.singletonMap("mailServers", "localhost:1"));
		try {
			Browser b = new Browser();
			b.launch("calveVex.Login", a);
			assertTrue(b.http.redirectedTo, b.http.redirectedTo.contains("/modules/calveVex.QuestionSheet?"));
			b.follow();
			// quit_save stores the answer "1" and leaves the record active.
			b.post("calveVex.QuestionSheet", "actionID", "quit_save", "ans.0.type", "string", "ans.0.value", "1");
			long id = b.student().getActive().getId();

			// Clearing the session acts like a new browser visit, so the relaunch must find the
			// record in storage.
			b.session.clear();
			b.launch("calveVex.Login", a);
			// noLoad in the redirect and the same record id show the saved test is reentered, not
			// restarted.
			assertTrue(b.http.redirectedTo, b.http.redirectedTo.contains("noLoad="));
			String page = b.follow();
			assertEquals(id, b.student().getActive().getId());
			assertTrue(page, page.contains("name=\"ans.0.value\" value=\"1\" checked"));

			page = b.post("calveVex.QuestionSheet", "actionID", "grade", "really-grade", "true");
			// "1" is wrong, so the result is 0 / 2; the failed mail only adds a message.
			assertTrue(page, page.contains("0 / 2") && page.contains(MessageUtils.getMessage("Login.UnableToEmailGradeToInstructor")));
			assertEquals(0.0, records(b, a).get(0).getScore(), 1e-9);
		} finally {
			ServiceFactory.systemPropertyService().updateProperties(Collections.singletonMap("mailServers", old));
		}
	}

	@Test
	public void printableHomeworkOffersThePrintedQuestions() throws Exception {
		long matching = Browser.question(c, "mode=Matching\nterm.1=H\ndef.1=hydrogen\nterm.2=O\ndef.2=oxygen\n");
		long image = Browser.question(c, "mode=Clickable Image\nimage=map.png\nanswer=1,1,2,2\n");
		// printable turns the launch into a choice between the print page and the online sheet.
		Assignment a = Browser.assignment(c, 1, 1, "printable=true\nquPerPage=2\n", q1, matching, image);
		Browser b = new Browser();
		String page = b.launch("calveVex.Login", a);
		assertTrue(page, page.contains("action=\"modules/calveVex.Print\"") && page.contains("modules/calveVex.QuestionSheet"));
		page = b.post("calveVex.Print");
		assertTrue(page, page.contains("<div class=\"questionstyle\">") && page.contains("Pick one") && page.contains("<li>wrong</li>") && page.contains("window.print();"));
		// (?s) lets . span line breaks; the pattern checks that the three questions print in
		// order, with the matching term and definition and the image.
		assertTrue(page, page.matches("(?s).*Question 1:.*Question 2:.*H</td>.*<li>oxygen</li>.*Question 3:.*<img src=\"map.png\">.*"));
		List<AnswerSheetItemDTO> items = ServiceFactory.answerSheetItemService().findByTestRecordId(b.student().getActive().getId());
		assertEquals(3, items.size());
		for (AnswerSheetItemDTO item : items)
			assertNotNull(item.getSerializedVersion()); // the printed draw is kept for the sheet online
	}

	@Test
	public void practiceIsGradedInMemoryWithDetails() throws Exception {
		// Practice grading happens within the module: results show, yet no finished record is
		// stored and no record stays active.
		Assignment a = Browser.assignment(c, 2, 1, "exitText=practice-done\n", q1, q2);
		Browser b = new Browser();
		b.launch("practiceTest.PracticeTest", a);
		assertTrue(b.http.redirectedTo, b.http.redirectedTo.contains("/modules/practiceTest.QuestionSheet?"));
		b.follow();
		b.post("practiceTest.QuestionSheet", "actionID", "next", "ans.0.type", "string", "ans.0.value", "0");
		// The answer for page 1 and the grade go in one post, and that answer counts: "0" right
		// and "1" wrong give 1 / 2.
		String page = b.post("practiceTest.QuestionSheet", "actionID", "grade", "ans.1.type", "string", "ans.1.value", "1");
		assertTrue(page, page.contains("1 / 2") && page.contains("practice-done"));
		page = b.post("practiceTest.QuestionSheet", "actionID", "viewdetails");
		assertTrue(page, page.contains("showQuestion(0)") && page.contains("showQuestion(1)"));
		// show=1 narrows the details to a single question.
		page = b.post("practiceTest.QuestionSheet", "actionID", "showQuestion", "show", "1");
		assertFalse(page, page.contains("showQuestion(0)"));
		assertEquals(page, 2, page.split("Pick one").length); // the answered question once, with its feedback
		assertTrue(records(b, a).isEmpty());
		assertNull(b.student().getActive());
	}

	@Test
	public void studySessionShowsHintsSolutionAndFeedbackAndQuitEndsTheSession() throws Exception {
		// No settings and only q1, whose hints and solution the study session exposes.
		Assignment a = Browser.assignment(c, 4, 1, null, q1);
		Browser b = new Browser();
		b.launch("tutorial.Tutorial", a);
		assertTrue(b.http.redirectedTo, b.http.redirectedTo.contains("/modules/tutorial.Action?"));
		String page = b.follow();
		// Answer fields here are numbered from 1, unlike the other sheets, and both hint buttons
		// start unseen.
		assertTrue(page, page.contains("name=\"ans.1.value\"") && page.contains("\"Hint 1\",\"Hint 2\""));
		page = b.post("tutorial.Action", "actionID", "hint2");
		// Both hints end in "-hint", so this checks only that a hint text appears; the button
		// label marks Hint 2 as seen.
		assertTrue(page, page.contains("-hint") && page.contains("\"Hint 1\",\"Hint 2 [Seen]\""));
		page = b.post("tutorial.Action", "actionID", "grade", "ans.1.type", "string", "ans.1.value", "1");
		// A wrong then a right answer to the same question are each graded on their own, and
		// nothing is stored as a record.
		assertTrue(page, page.contains("incorrect.gif"));
		page = b.post("tutorial.Action", "actionID", "solution");
		assertTrue(page, page.contains("the-solution"));
		page = b.post("tutorial.Action", "actionID", "grade", "ans.1.type", "string", "ans.1.value", "0");
		assertTrue(page, page.contains("correct.gif") && !page.contains("incorrect.gif"));
		assertTrue(records(b, a).isEmpty());
		b.post("tutorial.Action", "actionID", "quit_save");
		// quit_save ends the study session by invalidating the HTTP session.
		assertTrue(b.http.invalidated);
	}

	@Test
	public void gradeAndStartGradesTheActiveTestSilentlyAndStartsTheRequestedOne() throws Exception {
		Assignment homework = Browser.assignment(c, 1, 1, null, q1);
		Assignment test = Browser.assignment(c, 0, 1, null, q1);
		Browser b = new Browser();
		b.launch("calveVex.Login", homework);
		b.follow();
		// Leaves the homework active with a right answer.
		b.post("calveVex.QuestionSheet", "actionID", "quit_save", "ans.0.type", "string", "ans.0.value", "0");
		// With another test active, the Login page offers a choice. Posting ALLOW_NEW_TEST grades
		// the homework with no message and starts this test, which has no preAuthorized setting,
		// without a proctor.
		String page = b.launch("quavoNo.Login", test);
		assertTrue(page, page.contains("'ALLOW_NEW_TEST'"));
		b.post("quavoNo.Login", "modeRequested", "ALLOW_NEW_TEST");
		assertTrue(b.http.redirectedTo, b.http.redirectedTo.contains("/modules/quavoNo.QuestionSheet?"));
		assertEquals(test.getAssignmentClassId(), b.student().getActive().getAssignmentClassId());
		assertEquals(1.0, records(b, homework).get(0).getScore(), 1e-9);
	}

	@Test
	public void theTaskSwitchReportAndTheGradeMailReachTheMailServer() throws Exception {
		Assignment a = Browser.assignment(c, 1, 1, "emailNotified=true\naddress=teacher@example.org\n", q1);
		// Port 0 asks for any free port, bound to loopback only.
		ServerSocket ss = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		// A StringBuffer, because the server thread appends while the test thread reads.
		StringBuffer mail = new StringBuffer();
		// A minimal SMTP server for two connections, one per expected mail. It greets with 220,
		// records every line it receives and ends each session on a QUIT sent outside message
		// data.
		Thread t = new Thread(() -> {
			for (int n = 0; n < 2; n++) {
				try (Socket s = ss.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
					Writer out = new OutputStreamWriter(s.getOutputStream(), "ISO-8859-1");
					out.write("220 test\r\n");
					out.flush();
					boolean data = false;
					for (String line; (line = in.readLine()) != null && !(line.equalsIgnoreCase("QUIT") && !data);) {
						mail.append(line).append('\n');
						// Traced: "MAIL FROM" gets 250 OK, while "DATA" gets 354 and switches into
						// data. Body lines get no reply, "." gets 250 OK and switches back, then
						// QUIT ends the loop and 221 is sent.
						String reply = data ? (line.equals(".") ? "250 OK" : null) : line.toUpperCase().startsWith("DATA") ? "354 go" : "250 OK";
						data = data ? !line.equals(".") : line.toUpperCase().startsWith("DATA");
						if (reply != null) {
							out.write(reply + "\r\n");
							out.flush();
						}
					}
					out.write("221 bye\r\n");
					out.flush();
				} catch (IOException e) {
					return;
				}
			}
		});
		t.start();
		String old = Constants.getProperty("mailServers");
		ServiceFactory.systemPropertyService().updateProperties(Collections.singletonMap("mailServers", "localhost:" + ss.getLocalPort()));
		try {
			Browser b = new Browser();
			b.launch("calveVex.Login", a);
			b.follow();
			// The task switch report keeps the sheet on its current page while the report goes out
			// by mail.
			String page = b.post("calveVex.QuestionSheet", "actionID", "reporttaskswitch");
			assertTrue(page, page.contains("name=\"currPage\" value=\"1\""));
			b.post("calveVex.QuestionSheet", "actionID", "grade", "really-grade", "true");
			// Waits up to 20 seconds for both sessions to finish.
			t.join(20000);
			String name = b.student().getFullName();
			// Both subjects carry the student's name and the grade mail also the assignment name;
			// the instructor's address must appear as a recipient.
			assertTrue(mail.toString(), mail.indexOf(MessageUtils.getMessage("msg.ReportTaskSwitch.Subject", name)) > 0
					&& mail.indexOf(MessageUtils.getMessage("GradeQuavoNo.Mail.Subject", name, a.getName())) > 0
					&& mail.indexOf("RCPT TO:<teacher@example.org>") > 0);
		} finally {
			ss.close();
			ServiceFactory.systemPropertyService().updateProperties(Collections.singletonMap("mailServers", old));
		}
	}
}
