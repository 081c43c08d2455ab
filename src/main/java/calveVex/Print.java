/*
 * Builds a printable copy of the active homework or quiz record. The answer sheet is laid out by
 * the PageManager in its LONG mode, and each page's question tags are paired with its question
 * numbers. Each question is appended as static HTML for the version drawn on the sheet, or as its
 * incomplete message. The student is then saved, the HTML is passed to the page as testInHtml, and
 * a PlainFrame shows it with a print button and a button back to the class homepage.
 */
package calveVex;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.system.SystemConf;

import gateway.AnswerSheet;
import gateway.PageManager;
import gateway.StudentGateway;
import gateway.question.Question;

import java.io.File;
import java.util.Enumeration;

import skin.PlainFrame;

/**
 * Printable version of the active assignment.
 */
public class Print extends StudentGateway {
	private static final File PRINT = new File(new File(SystemConf.MODULES, "calveVex"), "print.html");

	public void run() {
		if (active == null) {
			die(MessageUtils.getMessage("QuestionSheet.CurrentlyNoActiveTest"));
		}
		AnswerSheet sheet = active.getAnswerSheet();
		PageManager pm = PageManager.getPageManager(sheet, PageManager.LONG, getHttpServletRequest());
		StringBuffer sb = new StringBuffer();
		// Pages run from 0 through lastPage inclusive.
		for (int p = 0; p <= pm.lastPage(); p++) {
			String[] tags = pm.getQuestionTags(p);
			Enumeration<?> qus = pm.getQuestionNumbers(p);
			// The k-th tag goes with the k-th number of the enumeration, so both must list the
			// page's questions in the same order and count.
			for (int k = 0; k < tags.length; k++) {
				int i = (Integer) qus.nextElement();
				Question q = sheet.getQuestion(i);
				// A question that is not set up is initialised once; the check is repeated below,
				// and if it still fails, its incomplete message is printed instead.
				if (!q.isQuestionOK()) {
					q.initialize();
				}
				sb.append("<p><b>").append(tags[k]).append("</b></p>\n<div class=\"questionstyle\">")
						.append(q.isQuestionOK() ? q.poseInStaticHtml(sheet.getVersion(i)) : q.getIncompleteMsg())
						.append("</div>\n");
			}
		}
		student.save(); // the drawn versions stay for the sheet online
		cgi.put("testInHtml", sb.toString());
		PlainFrame fr = new PlainFrame(this);
		fr.setModuleTitle(sheet.getAssignment().getName());
		fr.addButton("print", MessageUtils.getMessage("Print.Button.Print.Label"), "window.print();",
				MessageUtils.getMessage("Print.Button.Print.Comment"));
		fr.addButton("cancel", MessageUtils.getMessage("Login.Button.ReturnToClassHomepage.Label"), "closeWindow();",
				MessageUtils.getMessage("Login.Button.ReturnToClassHomepage.Comment"));
		fr.setContent(PRINT);
		fr.manage();
	}
}
