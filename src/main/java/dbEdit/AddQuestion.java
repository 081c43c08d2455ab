/*
 * Routes a request to a question editor. With neither a question id nor a mode it draws the mode
 * chooser. Otherwise it clears the editors' session state, loads the stored question into fields
 * or starts an empty one with the posted mode, keeps fields and the id in the session, and runs
 * the editor for that mode. An unknown mode ends the request with an error.
 */
package dbEdit;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.pm.dto.QuestionDTO;

import gateway.question.Fields;

import java.io.File;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Entry of the question editors: opens a stored question or starts one of the chosen mode.
 */
public class AddQuestion extends AddQuestionModule {

	private static final Properties MODE_DESCRIPTIONS = new Properties();

	static {
		MODE_DESCRIPTIONS.put("Multiple Choice", "Multiple choice, one correct answer");
		MODE_DESCRIPTIONS.put("Multiple Selection", "Multiple selection, several correct answers");
		MODE_DESCRIPTIONS.put("Non Permuting Multiple Choice", "Multiple choice, choices in fixed order");
		MODE_DESCRIPTIONS.put("Non Permuting Multiple Selection", "Multiple selection, choices in fixed order");
		MODE_DESCRIPTIONS.put("Numeric", "Numeric answer, with optional units");
		MODE_DESCRIPTIONS.put("Dimensioned Number", "Number with units");
		MODE_DESCRIPTIONS.put("Dimensioned Formula", "Formula with units");
		MODE_DESCRIPTIONS.put("Plain Number", "Number without units");
		MODE_DESCRIPTIONS.put("Inline", "Question text with blanks");
	}

	/** Question mode to its description. */
	public static Properties getModeDescriptions() {
		return MODE_DESCRIPTIONS;
	}

	/**
	 * <tt>questionId</tt> opens that question, <tt>mode</tt> starts a new one; otherwise (and after
	 * Back) the mode chooser is shown.
	 */
	public void run() {
		// An id above 0 opens a stored question and takes precedence over any posted mode.
		long id = cgi.getIntProperty("questionId", 0);
		String mode = cgi.getProperty("mode", "");
		if (id <= 0 && mode.length() == 0) {
			chooser();
			return;
		}
		// Must run before fields is stored, since clear removes the session's fields.
		clear();
		fields = id > 0 ? load(id) : new Fields();
		if (id <= 0) fields.put("mode", mode);
		// Re-read so that a stored question's own mode decides the editor.
		mode = fields.getProperty("mode", "");
		getSession().setAttribute("fields", fields);
		// 0 marks a new question, so the base accept saves a new question rather than a revision.
		getSession().setAttribute("questionId", new Long(id > 0 ? id : 0));
		if (mode.indexOf("Multiple") >= 0) {
			// Example: "Non Permuting Multiple Selection" gives permute no and oneSelection no;
			// "Multiple Choice" gives yes and yes.
			cgi.put("permute", mode.startsWith("Non Permuting") ? "no" : "yes");
			cgi.put("oneSelection", mode.indexOf("Selection") >= 0 ? "no" : "yes");
			if (id > 0) AddMultipleChoice.prepareToEdit(cgi, fields);
			run(AddMultipleChoice.class);
		} else if (mode.equals("Numeric") || mode.equals("Dimensioned Number") || mode.equals("Dimensioned Formula")
				|| mode.equals("Plain Number")) {
			run(AddNumeric.class);
		} else if (mode.equals("Inline")) {
			run(AddInline.class);
		} else {
			die(MessageUtils.getMessage("AddQuestion.Error.UnsupportedMode"));
		}
	}

	private void chooser() {
		StringBuffer sb = new StringBuffer();
		// The TreeSet sorts the modes, so the options appear alphabetically.
		for (Object mode : new TreeSet<Object>(MODE_DESCRIPTIONS.keySet()))
			sb.append("<OPTION VALUE=\"").append(mode).append("\">").append(MODE_DESCRIPTIONS.get(mode)).append("</OPTION>\n");
		cgi.put("modes", sb.toString());
		fr.setContent(new File(DBEDIT, "addQuestion.html"));
		fr.addButton("next", MessageUtils.getMessage("AddQuestion.Button.Next.Label"), "doAction('Next')",
				MessageUtils.getMessage("AddQuestion.Button.Next.Comment"));
		fr.manage();
	}

	/** The stored question as editor fields. */
	private Fields load(long id) {
		QuestionDTO q = null;
		try {
			q = ServiceFactory.questionService().getQuestion(id);
		} catch (Exception e) {
			log.error(e);
		}
		if (q == null) die(MessageUtils.getMessage("Question.QuestionNotFound"));
		Fields f = new Fields();
		String[][] values = {{"mode", q.getMode()}, {"name", q.getName()}, {"question", q.getQuestionText()},
				{"algorithm", q.getAlgorithm()}, {"comment", q.getComment()}, {"solution", q.getSolution()},
				{"info", q.getInfo()}, {"uid", q.getUid()}};
		// Null values are skipped, so those fields stay absent.
		for (String[] v : values)
			if (v[1] != null) f.put(v[0], v[1]);
		if (q.getHint() != null && q.getHint().length() > 0) {
			// Hints are stored joined by ";;": "a;;b" becomes hint.1 a and hint.2 b.
			String[] hints = q.getHint().split(";;");
			for (int i = 0; i < hints.length; i++)
				f.put("hint." + (i + 1), hints[i]);
		}
		StringTokenizer st = new StringTokenizer(q.getQuestionFields() == null ? "" : q.getQuestionFields(), "@");
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			int eq = token.indexOf('=');
			// Tokens without "=" or starting with it are skipped; the value keeps any later "=",
			// so "a=1@b=x=y" gives a 1 and b x=y.
			if (eq > 0) f.put(token.substring(0, eq), token.substring(eq + 1));
		}
		return f;
	}
}
