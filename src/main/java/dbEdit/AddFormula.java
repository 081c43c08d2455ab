/*
 * Edits the text and answer of a number question on one page: Finish checks and saves it through
 * the base class, Back returns to the mode chooser, and any other action redraws the page, which
 * shows posted values ahead of stored ones so a rejected entry is not lost.
 */
package dbEdit;

import com.tallezo.mapleta.application.MessageUtils;

import java.io.File;

/**
 * Editor of dimensioned and plain number questions (question text and answer); its template is
 * the session's <tt>DISPLAY</tt>.
 */
public class AddFormula extends AddQuestionModule {

	public void run() {
		// Without a class and a question in the session the module has already died, so nothing is
		// drawn.
		if(!isTestLoaded()) return;
		String action = cgi.getProperty("actionID", "");
		if (action.equals("Back")) back();
		else if (action.equals("Finish")) accept();
		else display();
	}

	private void display() {
		cgi.put("question", prepareToEdit(holdProperty("question", "")));
		cgi.put("answer", holdProperty("answer", ""));
		fr.setContent(new File((String) getSession().getAttribute("DISPLAY")));
		fr.addScript("modules/mathEditor/mathEdit.js");
		fr.addStyle("modules/skin/css/mathEditor.css");
		fr.addButton("finish", MessageUtils.getMessage("AddNumeric.Button.Finish.Label"), "doAction('Finish')", MessageUtils.getMessage("AddNumeric.Button.Finish.Comment"));
		fr.manage();
	}

	protected void accept() {
		String question = cgi.getProperty("question", "").trim();
		String answer = cgi.getProperty("answer", "").trim();
		if (question.length() == 0 || answer.length() == 0) {
			// When both are empty, the missing question text is the one reported.
			popup(MessageUtils.getMessage(question.length() == 0 ? "AddNumeric.Error.MustEnterQuestionText" : "AddNumeric.Error.MustEnterNumericAnswer"));
			display();
			return;
		}
		fields.put("question", prepareToAccept(question));
		fields.put("answer", answer);
		try {
			// On failure the redrawn page keeps the posted text, because holdProperty reads the
			// request before the fields.
			super.accept();
			exit();
		} catch (Exception e) {
			popup(MessageUtils.getMessage("AddNumeric.Error.QuestionSyntax") + ":\n\"" + e.getMessage() + "\"");
			display();
		}
	}
}
