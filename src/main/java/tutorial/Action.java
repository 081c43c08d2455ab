package tutorial;

import com.tallezo.mapleta.application.MessageUtils;

import gateway.AnswerSheet;
import gateway.Assignment;
import gateway.PageManager;
import gateway.question.Question;
import gateway.question.Version;
import gateway.response.Response;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

import skin.QuestionFrame;

/**
 * <p>Outputs a question &quot;response area&quot; (<acronym title="Extensible Hyper Text Markup Language">XHTML</acronym>) capable of receiving an individual response to the question.</p>
 */
public class Action extends Tutorial {

	private static final File QUESTION_SHEET = new File(TUTORIAL, "questionSheet.html");
	private static final File QUESTION = new File(TUTORIAL, "question.html");
	private static final File HINT = new File(TUTORIAL, "hint.html");
	private static final File SOLUTION =  new File(TUTORIAL, "solution.html");
	private static final File CORRECT =  new File(TUTORIAL, "correct.html");
	private static final File INCORRECT =  new File(TUTORIAL, "incorrect.html");

	private QuestionFrame fr;
    private Response resp;
	protected AnswerSheet sheet;
    protected int currQu;

	public void init() {
		super.init();
		sheet = student.getCurrent();
        resp = super.getResponse(1);
        // This is the index of the last question on the sheet. It is -1 for an empty sheet, and
        // run() then starts a new question.
        currQu = sheet.getSize() - 1;
		// When the request carries no response, fall back to the one hidden on the previous page.
		if (resp == null) { //check the hidden properties
			resp = Response.getResponse(cgi.getProperty("response"));
        }
		if (resp != null)
			hide("response", resp.toString());
        // Re-hide the hint history so that it survives into the next request.
        hide("hintsSeen");
		fr = new QuestionFrame(this);
        fr.setContent(QUESTION_SHEET);
	}

	public void run() {
		String action = cgi.getProperty("actionID", "");
		// Unless the page changes it, the next submit acts as try_again.
		hide("actionID", "try_again");
		// For example, "hint2" gives index 1. A missing or non-numeric suffix throws
		// NumberFormatException.
		if (action.startsWith("hint")) //action may be hint0, hint1, hint2...
        	hint( Integer.parseInt(action.substring("hint".length())) -1 );  //numbering is one based in Frames control panel
        else if (action.equals("solution"))
        	seeSolution();
        else if (action.equals("grade"))
        	grade();
        else if (action.equals("try_again"))
        	display();
        else if (action.equals("quit_save")) {
			fr.setContent(CLOSE_AND_REFOCUS);
            getHttpServletRequest().setAttribute("INVALIDATE_SESSION", true);
			fr.manage();
        } else if (action.equals("try_another")) //new question of the same topic
            newQuestion();
        else if (currQu >= 0) //they follow the links back to earlier questions
            display();
        else
            newQuestion();

	} //end run

	/**
	 * <p>Displays the specified hint.</p>
     * @param hintIndex index of the hint we are to display
	 */
	private void hint(int hintIndex) {
        Version v = sheet.getVersion( currQu );   
        Question qu = sheet.getQuestion( currQu );
        String[] hint = qu.getHints( v );
        // The index must lie inside the hint array, or this throws.
        cgi.put("hint", hint[hintIndex]);
        String hintsSeen = cgi.getProperty("hintsSeen", ""); //times & order hints seen
        // Hint history is a comma-terminated list of zero-based indices with repeats kept, e.g.
        // "0,2,0,".
        hintsSeen = hintsSeen + String.valueOf(hintIndex) + ",";
        cgi.put("hintsSeen", hintsSeen);
        // Hide again after the put so that the page carries the updated list.
        hide("hintsSeen");
    	fr.insertTemplate(HINT);
        fr.setActiveButton(QuestionFrame.TRY_AGAIN, true);
        fr.setActiveButton(QuestionFrame.TRY_ANOTHER, true);
        // Besides deciding the state, displayHints writes "hintDescription" for the hint menu.
        fr.setActiveButton(QuestionFrame.HINT, displayHints( qu, v ) );
        fr.setActiveButton(QuestionFrame.SOLUTION, displaySolution( qu, v ) );
        fr.setActiveButton(QuestionFrame.GRADE, false);
        fr.setActiveButton(QuestionFrame.HELP, false);
        fr.setActiveButton(QuestionFrame.QUIT_AND_SAVE_PRACTICE, true);
        fr.manage();
	}

	/**
     * Displays the question the user selected.
     *
	 */
	private void display() {
        Version v = sheet.getVersion(currQu);
        Question qu = sheet.getQuestion( currQu );
        // A question that is not ready gets one initialize() attempt. If it is still not ready,
        // the incomplete message is shown instead.
        if ( !qu.isQuestionOK()) 
            qu.initialize();
        //Insert the question and possible answer spaces
        if ( qu.isQuestionOK()) {
            cgi.put ("question", "<DIV CLASS=\"questionstyle\">" + qu.poseInHtml("1", resp, v, getHttpServletRequest()) + "</DIV>");
        } else { 
           cgi.put ( "question", "<DIV CLASS=\"questionstyle\">" + qu.getIncompleteMsg() + "</DIV>");
		}
        cgi.put( "module title", PageManager.getPageManager( sheet, PageManager.LONG, getHttpServletRequest()).getTitle(1) );
    	fr.insertTemplate(QUESTION);
        fr.setActiveButton(QuestionFrame.TRY_AGAIN, false);
        fr.setActiveButton(QuestionFrame.TRY_ANOTHER, true);
        fr.setActiveButton(QuestionFrame.HINT, displayHints( qu, v ) );
        fr.setActiveButton(QuestionFrame.SOLUTION, displaySolution( qu, v) );
        fr.setActiveButton(QuestionFrame.GRADE, true);
        fr.setActiveButton(QuestionFrame.HELP, false);
        fr.setActiveButton(QuestionFrame.QUIT_AND_SAVE_PRACTICE, true);
        fr.addStyleString(qu.getEnv("global.style", ""));
        fr.manage();
	}
	
	/**
     * Grade the student's response.
     */
	private void grade() {
        // The response is converted to MathML before it is stored, so it is graded in that form.
        if (resp != null)
            resp.imgTag2MathML(getMathMLMap());
        sheet.setResponse(currQu, resp);            
        double grade = sheet.getGrade( currQu );
        Version v = sheet.getVersion( currQu );
        Question qu = sheet.getQuestion( currQu );
        // Only an exact 1.0 counts as correct. Partial credit goes to the incorrect page and keeps
        // Try again enabled.
        if (grade == 1.0) {
        	fr.insertTemplate(CORRECT);
            fr.setActiveButton(QuestionFrame.TRY_AGAIN, false);
        } else {
        	fr.insertTemplate(INCORRECT);
            fr.setActiveButton(QuestionFrame.TRY_AGAIN, true);
        }
        fr.setActiveButton(QuestionFrame.TRY_ANOTHER, true);
        fr.setActiveButton(QuestionFrame.HINT, false);
        fr.setActiveButton(QuestionFrame.SOLUTION, displaySolution( qu, v) );
        fr.setActiveButton(QuestionFrame.GRADE, false);
        fr.setActiveButton(QuestionFrame.HELP, false);
        fr.setActiveButton(QuestionFrame.QUIT_AND_SAVE_PRACTICE, true);
        fr.manage();
	}

	/**
     * Decides whether to show the button for student to see hints. 
     *
	 * @param qu question being viewed
	 * @param v version of question in use
	 */
	private boolean displayHints(Question qu, Version v ) {
		boolean showHints = false;
		String[] hint = qu.getHints( v );
		// With no hints, the button stays disabled and no "hintDescription" is written.
		if (hint.length > 0) {
			boolean[] hintsSeen = new boolean[ hint.length ];
			//get the hints we have already seen
			String hs = cgi.getProperty("hintsSeen", "");
            // The received list is echoed back unchanged, even when no hint is opened.
            hide("hintsSeen", hs);
            StringTokenizer stz = new StringTokenizer(hs, ",");
            StringBuffer sb = new StringBuffer();
            // Every token must be an index below hint.length, or this throws.
            while (stz.hasMoreTokens())
            	hintsSeen[Integer.parseInt(stz.nextToken())] = true;
            // For example, with 3 hints and "1," seen this gives "Hint 1","Hint 2 [Seen]","Hint
            // 3".
            for (int i = 0; i < hint.length; i++) {
            	if (hintsSeen[i])
                	sb.append("\"Hint ").append(i+1).append(" [Seen]\"");
                else
                	sb.append("\"Hint ").append(i+1).append("\"");
                if (i < hint.length - 1)
                	sb.append(",");
            }
            cgi.put("hintDescription", sb.toString() );
            showHints = true;
        }
        return showHints;
    }

	/**
     * Determines whether a solution button should be enabled. 
     *
	 * @param qu question being viewed
	 * @param v version of question in use
	 */
	private boolean displaySolution( Question qu, Version v) {
		//show solution button only, if available
		return qu.getSolution(v) != null;
	}

    /**
     * The student wants to try a different question, same module.
     */
	private void newQuestion() {
        Assignment asgn = sheet.getAssignment();
        // Picks a group index from 0 to asgn.size()-1. An empty assignment still yields 0.
        int qgrp = (int)(Math.random() * asgn.size());
		try {
            sheet.addQuestionGroup(qgrp);
		} catch (IOException e) {
			e.printStackTrace();
            die( e.getMessage() );
		}
		// The added group is appended, so the new question is the last one on the sheet.
		currQu = sheet.getSize() - 1;
		Question q = sheet.getQuestion( currQu );
if ( !q.isQuestionOK()) q.initialize();
        sheet.getVersion( currQu );
        // Clear the hint history and the previous answer so that the new question starts blank.
        cgi.put("hintsSeen", "");
        hide("hintsSeen");
        resp = null;
		cgi.put("ans.1", ""); //clear previous input
        hide("ans.1");
		display();
	}

	/**
     * Lets the student see the solution.
     *
     */
	private void seeSolution() {
        Version v = sheet.getVersion( currQu );
        Question qu = sheet.getQuestion( currQu );
        String solution;
		// A missing solution shows a message instead of an empty page.
		if ((solution = qu.getSolution(v)) == null)
			solution = MessageUtils.getMessage("Action.NoSolutionAvailable");
        cgi.put("solution", solution);
    	fr.insertTemplate(SOLUTION);
        fr.setActiveButton(QuestionFrame.TRY_AGAIN, false);
        fr.setActiveButton(QuestionFrame.TRY_ANOTHER, true);
        fr.setActiveButton(QuestionFrame.HINT, false);
        fr.setActiveButton(QuestionFrame.SOLUTION, false);
        fr.setActiveButton(QuestionFrame.GRADE, false);
        fr.setActiveButton(QuestionFrame.HELP, false);
        fr.setActiveButton(QuestionFrame.QUIT_AND_SAVE_PRACTICE, true);
        fr.manage();
	}
}
