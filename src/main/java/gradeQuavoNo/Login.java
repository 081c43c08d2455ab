package gradeQuavoNo;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.mail.mailsender.IMailSender;
import com.tallezo.mapleta.mail.mailsender.MailSenderFactory;

import gateway.Assignment;
import gateway.Grade;
import gateway.Student;

import java.io.IOException;

import calveVex.Grader;

/**
 * Grades the active test record and shows the result; a test that needed the proctor to start
 * needs the proctor to grade.
 */
public class Login extends Grader {

	/**
	 * Mails the grade of the student's last recorded test to the address of its assignment, when
	 * the assignment asks for it.
	 */
	public static void sendEmailNotification(Student student) throws IOException {
		Student.TestRecord tr = student.getTestRecord();
		Assignment asgn = tr == null ? null : tr.getAssignment();
		if (asgn == null || !asgn.isEmailNotified() || asgn.getAddress() == null
				|| asgn.getAddress().trim().length() == 0) {
			return;
		}
		try {
			Grade g = tr.getGrade();
			IMailSender mail = MailSenderFactory.sender();
			mail.setSubject(MessageUtils.getMessage("GradeQuavoNo.Mail.Subject",
					new Object[] {student.getFullName(), asgn.getName()}));
			mail.setTextMessage(MessageUtils.getMessage("GradeQuavoNo.Mail.Body", new Object[] {
					student.getFullName(), student.getLogin(), asgn.getName(), asgn.getClassName(),
					g.score(), g.getTotal()}));
			mail.setToAddress(asgn.getAddress());
			mail.send();
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	protected void gradeActiveSheet() {
		if (active.getAnswerSheet().getAssignment().isStartAuthorizationRequired()
				&& !student.isAllowed(AUTHORIZATION_TYPE.ALLOW_GRADING)) {
			cgi.put("authorizeMessage", MessageUtils.getMessage("Login.ProctorShouldDecide"));
			authorize(AUTHORIZATION_TYPE.ALLOW_GRADING);
			return;
		}
		super.gradeActiveSheet();
	}
}
