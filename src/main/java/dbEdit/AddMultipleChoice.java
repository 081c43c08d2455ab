/*
 * Builds and validates a multiple choice or multiple selection question from form input. init
 * reads the request (choice count, mode from the permute and oneSelection flags, checked boxes,
 * choice texts and the algorithmic answer), and run then sends the request to back, accept or
 * editor according to actionID. editor renders the choice rows and buttons into the page, while
 * accept checks the input, stores the non-blank choices and the combined answer in fields, and
 * hands off to the superclass. The static prepareToEdit goes the other way, turning stored fields
 * into the request properties that init reads.
 */
package dbEdit;

import com.tallezo.mapleta.application.MessageUtils;

import gateway.question.InitException;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

import server.cgi.CGIProperties;

public class AddMultipleChoice extends AddQuestionModule {
	
	/**
	 * Thrown only inside accept, so that each validation failure takes the same branch: show the
	 * message and reopen the editor.
	 */
	private static class AnswerValidationError extends Exception {
		private static final long serialVersionUID = -2951222343838434072L;
		public AnswerValidationError(String msg) {super(msg);}
	}
	
	
	static final File ADD_MULTIPLE_CHOICE = new File(DBEDIT,"addMultipleChoice.html");
	private int numberOfChoices;
	private String mode;
	private boolean oneSelection;
	private String question;
	private boolean[] checked;
	private String[] choices;
	private String answer;

	protected void accept() {
		fields.put("mode",mode);
		int numberOfAlgorithmicAnswers = 0;
		try {
			if(answer.length() > 0) {
				// The answer is split on commas with any surrounding whitespace, and the set drops
				// duplicates, so "$a, $a" counts as one algorithmic answer; the set does not keep
				// the typed order.
				Set<String> answers = new HashSet<String>(Arrays.asList(answer.trim().split("\\s*,\\s*")));
				for(Iterator<String> it = answers.iterator();it.hasNext();) {
					String val = it.next().trim();
					if(val.length() == 0) {
						it.remove();
						continue;
					}
					// Each entry must start with "$" and appear in the algorithm field as the same
					// literal text not followed by a word character, so "$a" is found in "$a=1;"
					// but not in "$ab=1;".
					if(!val.startsWith("$") || !Pattern.compile(Pattern.quote(val) + "(?!\\w)").matcher(fields.getProperty("algorithm","")).find())
						throw new AnswerValidationError(MessageUtils.getMessage("AddMultipleChoice.Error.InvalidAlgorithmicAnswer")); 
				}
				numberOfAlgorithmicAnswers = answers.size();
				answer = StringUtils.join(answers.toArray(),',');
			}
			

			// Blank choices are skipped and the rest renumbered from 1, and checked boxes refer to
			// the new numbers; choices "", "x", "y" with "y" checked give choice.1=x, choice.2=y
			// and ans ", 2".
			int realChoices = 0;
			String ans = "";
			for (int i = 0; i < numberOfChoices; i++) {
				if (choices[i].trim().length() > 0) {
					realChoices++;
					fields.put("choice." + realChoices, choices[i]);
					if (checked[i]) ans += ", " + realChoices;
				}
			}
			if (realChoices == 0) 
				throw new AnswerValidationError(MessageUtils.getMessage("AddMultipleChoice.Error.MustEnterAnOption"));
			if (ans.length()==0 && numberOfAlgorithmicAnswers == 0)
				throw new AnswerValidationError(MessageUtils.getMessage("AddMultipleChoice.Error.MustSpecifyCorrectResponse"));
			// Both Multiple Choice modes contain this text, and they allow one correct answer
			// only: two algorithmic answers, or one together with a checked choice, are rejected.
			if(mode.contains("Multiple Choice") && (numberOfAlgorithmicAnswers > 1 || numberOfAlgorithmicAnswers > 0 && ans.length() > 0)) {
				throw new AnswerValidationError(MessageUtils.getMessage("AddMultipleChoice.MultipleCorrectAnswer.Error.Message"));
			}
			// With no checked choice the algorithmic answers stand alone, and with none of those
			// the leading ", " is cut; answer "$a" with ans ", 2" gives "$a, 2".
			ans = ans.length() == 0 ? answer : (answer.length() == 0 ? ans.substring(2) : answer.concat(ans));
			fields.put("answer", ans);
			// Deletes choice.N keys above the new count, stopping at the first missing one, so
			// choices left from a longer earlier list are not kept.
			for (int i = realChoices; fields.remove("choice." + (++i)) != null;);
		} catch(AnswerValidationError e) {
			popup(e.getMessage()); editor(); return;
		}
		
		fields.put("question",prepareToAccept(question));
		try {
			super.accept();
			exit();
		} catch(InitException ix) {
			die(MessageUtils.getMessage("AddMultipleChoice.Error.InitializingQuestion") + ix.getMessage());
		}
	}


	/**
	 * Field names match what init reads: a radio group named "ans" whose value is the row index,
	 * or checkboxes named "ans.i", and text inputs named by the row index.
	 */
	private void editor() {
		cgi.put("question", prepareToEdit(cgi.getProperty("question", "")));
		StringBuffer sb = new StringBuffer();
		sb.append("<table>\n");
		for (int i = 0; i < numberOfChoices; i++) {
			sb.append("<tr>\n<td>\n");
			sb.append("<input type=").append(oneSelection ? "radio" : "checkbox");
			sb.append(" name=").append(oneSelection ? "ans" : "ans." + i);
			sb.append(" value=").append(i).append(checked[i] ? " checked>\n" : ">\n");
			sb.append("</td>\n<td>\n");
			sb.append("<input type=\"textfield\"");
			sb.append(" name=").append('"').append(i).append('"');
			sb.append(" value=").append('"').append(escapeForTextField(choices[i])).append('"');
			sb.append(" size=").append('"').append(getFieldSizeFor(choices[i])).append('"').append(" onClick=\'setMathEditArea(this);\'>");
			sb.append("</td>\n</tr>\n");
		}
		sb.append("</table>\n");
		cgi.put("choices", sb.toString());
		
		sb = new StringBuffer();
		sb.append(oneSelection?MessageUtils.getMessage("AddMultipleChoice.AgorithmicAnswer.message"):MessageUtils.getMessage("AddMultipleSelection.AgorithmicAnswer.message"));
		sb.append("<br>");
		sb.append(oneSelection?MessageUtils.getMessage("AddMultipleChoice.AgorithmicAnswer.Label"):MessageUtils.getMessage("AddMultipleSelection.AgorithmicAnswer.Label"));
		sb.append("<input type=\"text\" name=\"answer\" id=\"answer\" value=\"" + escapeForTextField(answer) + "\">");
		cgi.put("algorithmicanswers", sb.toString());
		
		cgi.put("numberOfChoices", "" + numberOfChoices);
		hide("numberOfChoices");
		fr.setContent(ADD_MULTIPLE_CHOICE);
		fr.addScript("modules/mathEditor/mathEdit.js");
		fr.addStyle("modules/skin/css/mathEditor.css");
		// The action string is the one init checks to add two more rows.
		fr.addButton("addchoices", MessageUtils.getMessage("AddMultipleChoice.Button.AddChoices.Label"), "doAction('Add more choice boxes')", MessageUtils.getMessage("AddMultipleChoice.Button.AddChoices.Comment"));
		fr.addButton("equationeditor", MessageUtils.getMessage("AddMultipleChoice.Button.EquationEditor.Label"), "runMathEditor()", MessageUtils.getMessage("AddMultipleChoice.Button.EquationEditor.Comment"));
		fr.addButton("finish", MessageUtils.getMessage("AddMultipleChoice.Button.Finish.Label"), "doAction('Finish')", MessageUtils.getMessage("AddMultipleChoice.Button.Finish.Comment"));
		fr.manage();
	}

	/**
	 * Under 20 characters gives 25 and over 700 gives 70; between those it is length plus 10, so a
	 * 30 character choice gets 40.
	 */
	private int getFieldSizeFor(String value) {
		int size = value.length();
		if (size < 20) return 25;
		if (size > 700) return 70;
		return size + 10;
	}
	
	public void init() {
		super.init();
		// Defaults to 5 when absent; a non-numeric value makes parseInt throw.
		numberOfChoices = Integer.parseInt(cgi.getProperty("numberOfChoices", "5"));
		answer = cgi.getProperty("answer","");
		if (cgi.getProperty("actionID", "").equals("Add more choice boxes")) numberOfChoices += 2;
		if (cgi.getProperty("permute", "yes").equals("no")) {
			if (cgi.getProperty("oneSelection", "yes").equals("no")) {
				oneSelection = false;
				mode = "Non Permuting Multiple Selection";
			} else {
				oneSelection = true;
				mode = "Non Permuting Multiple Choice";
			}
		} else {
			if (cgi.getProperty("oneSelection", "yes").equals("no")) {
				oneSelection = false;
				mode = "Multiple Selection";
			} else {
				oneSelection = true;
				mode = "Multiple Choice";
			}
		}		
		
		// Counts below 1 fall back to 5 before the arrays are sized, so the loops below always
		// have rows.
		if (numberOfChoices < 1) numberOfChoices = 5;
		checked = new boolean[numberOfChoices];
		choices = new String[numberOfChoices];
		question = holdProperty("question", "");
		if(!oneSelection){
			for (int i = 0; i < numberOfChoices; i++)
				checked[i] = cgi.getProperty("ans." + i, "").length() > 0;
			// In selection mode an answer starting with "choice" is cleared, so only algorithmic
			// answers remain in the text field.
			if(answer.toLowerCase().startsWith("choice"))
				answer = "";
		} else {
			try {
				// A missing or non-numeric "ans" is ignored, which leaves no choice checked.
				checked[Integer.parseInt(cgi.getProperty("ans"))] = true;
			} catch(NumberFormatException e) {}
		}
		for (int i = 0; i < numberOfChoices; i++)
			choices[i] = cgi.getProperty("" + i, "");
	}
	
	/**
	 * Copies stored choice.1, choice.2, ... into request keys "0", "1", ... and sets
	 * numberOfChoices to how many were found. In modes not ending in "Multiple Choice" the answer
	 * is split on commas and spaces: numeric tokens tick box n-1 and the rest are joined back as
	 * the algorithmic answer, so "$a, 2" gives ans.1 and answer "$a". Otherwise one answer is
	 * parsed into the radio index, or kept whole as an algorithmic answer if it is not a number.
	 */
	static void prepareToEdit(CGIProperties cgi,Properties fields) {
		cgi.put("question",fields.getProperty("question"));
		int i = 0;
		String choice;
		while((choice = fields.getProperty("choice." + (i+1))) != null) {
			cgi.put("" + i++, choice);
		}
		cgi.put("numberOfChoices","" + i);
		if(!fields.getProperty("mode").endsWith("Multiple Choice")) {
			String answers = fields.getProperty("answer");
			StringTokenizer stz = new StringTokenizer(answers,", ");
			StringBuilder algorithmicAnswers = new StringBuilder();
			while(stz.hasMoreTokens()) {
				String answer = stz.nextToken();
				try {
					int choiceIndex = Integer.parseInt(answer);
					cgi.put("ans." + (choiceIndex - 1),"*");					
				} catch(NumberFormatException ex) {
					algorithmicAnswers.append(", " + answer);
				}
			}
			if(algorithmicAnswers.length() > 0)
				cgi.put("answer",algorithmicAnswers.substring(2));
		} else {
			try {
				int choiceIndex = Integer.parseInt(fields.getProperty("answer"));
				cgi.put("ans",""+(choiceIndex - 1));
			} catch(NumberFormatException e) {
				cgi.put("answer",fields.getProperty("answer"));
			}
		}
	}


	public void run() {
		// Does nothing further when no test is loaded.
		if(!isTestLoaded()) return;
		String action = cgi.getProperty("actionID", "");
		if (action.equals("Back")) back();
		else if (action.equals("Finish")) accept();
		else editor();
	}

}
