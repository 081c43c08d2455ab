/*
 * Drives a paged practice test. init loads the current answer sheet, builds a PageManager and
 * reads the page number from the request. Unless noLoad is present, it also stores the responses
 * submitted from the page that was shown. run then dispatches on actionID to navigation, grading
 * with an optional syntax check, detail views or quit. Each branch finishes by setting the
 * QuestionFrame's buttons and content and calling manage. init must precede run because it sets
 * sheet, pm, currPage and fr.
 */
package practiceTest;

import com.tallezo.mapleta.application.MessageUtils;

import gateway.AnswerSheet;
import gateway.Assignment;
import gateway.Grade;
import gateway.PageManager;
import gateway.question.Question;
import gateway.response.Response;

import java.io.File;
import java.util.Enumeration;

import skin.QuestionFrame;

import viewRecord.ViewRecord;

public class QuestionSheet extends PracticeTest {

	/**
	 * When this request key is present, init does not copy submitted responses into the sheet.
	 */
	private static final String NO_LOAD = "noLoad";

	static final File QUESTION_SHEET = new File (PRACTICE_TEST, "questionSheet.html");

	static final File RESULT = new File (PRACTICE_TEST, "result.html");

	static final File ASSIGNMENT_DETAILS = new File (PRACTICE_TEST, "testDetails.html");

	private AnswerSheet sheet; //current answer sheet
	private PageManager pm;

	private int[] topic, question;
	private String[] version;
	private String[] answer;
	
	private int currPage;
	/**
	 * shownPage stays fixed while currPage moves, and canGotoPage compares the two.
	 */
	private int shownPage; // the page the request was sent from
	private QuestionFrame fr;

	/**
	 * Set only on the default action; it makes canGotoPage apply the resubmission rule even when
	 * the page is unchanged, and it is passed to showGrades.
	 */
	private boolean justLoaded = false;
	
	/**
	 * Visits every page from 0 through lastPage inclusive and pairs each question tag with the
	 * next number from the page's enumeration, so both must have equal counts. Unanswered
	 * questions and answers with format errors each add a row linking back to their page through
	 * doReturn(p). An empty result means there is nothing to report.
	 */
	private String getSyntaxReport() {

		String message = "";
		
		for ( int p = 0; p <= pm.lastPage(); p++ ) {

			String[] questionTags = pm.getQuestionTags(p);

			Enumeration e = pm.getQuestionNumbers(p);

			for ( int k = 0; k < questionTags.length; k++ ) {

				int i = ((Integer)e.nextElement()).intValue();

				Question q = sheet.getQuestion(i);
				
				if ( ! q.isQuestionOK() ) {
					// Questions that are not OK are re-initialized before their responses are
					// checked.
					q.initialize(); //force re-initialize
				}
				
				Response r = sheet.getResponse(i);

				if ( r == null ) {
					message += "<tr valign=center><td nowrap><a href=\"javascript:doReturn(" + p + ");\">" +
								"<b>" + questionTags[k] + "</b></a>" +
								"</td><td nowrap>" + MessageUtils.getMessage("QuestionSheet.HasNotBeenAnsweredYet") +
								"</td></tr>\n";
				} else {
					String formatErrors;
					if ( (formatErrors = q.getFormatErrors(sheet.getResponse(i), sheet.getVersion(i))) != null ) {
						message += "<tr valign=center><td nowrap><a href=\"javascript: doReturn(" + p + ");\">" +
								"<b>" + questionTags[k] + "</b></a>" +
								"</td><td nowrap>" + formatErrors +
								"</td></tr>\n";
					}
				}
			}
		}

		if ( message.length() > 0 ) {
			message = "<table>\n" + message + "</table>\n";
		}

		return message;
	}

	/**
	 * Produces a JavaScript-style list of quoted short descriptions, with no comma after the last:
	 * three pages give "a", "b", "c".
	 */
	private String getPageDescriptionList() {
		StringBuffer sb = new StringBuffer();
		for ( int i = 0; i < pm.lastPage(); i++ ) {
			sb.append("\"").append(pm.getPageDescription(i,PageManager.SHORT)).append("\", ");
		}
		sb.append("\"").append(pm.getPageDescription(pm.lastPage(),PageManager.SHORT)).append("\"");
		return sb.toString();
	}
		
	/**
	 * Publishes the grade report, exit text and the isGradeReported flag, then shows the result
	 * page. Details stay enabled unless feedback is fully withheld.
	 */
	private void grade() {
		cgi.put("result", Grade.getGrade(sheet).report());

		cgi.put("resultsPageText", sheet.getAssignment().getExitText());

		Assignment.FeedbackPolicy fbPolicy  = getAssignment().getFeedbackPolicy();
		
		if ( fbPolicy.isGradeReported() ) {
   		 cgi.put("isGradeReported", "true");
		} else if ( ! fbPolicy.isGradeReported() ) {
   		 cgi.put("isGradeReported", "false");
		}
		
		fr.setActiveButton( "MenuItem.actions.assignment.viewgrade", false );
		// Details are offered unless both the answer policy and the comment policy are NEVER.
		if( (fbPolicy.getAnswerPolicy() ==Assignment.FeedbackPolicy.NEVER) && (fbPolicy.getCommentPolicy() == Assignment.FeedbackPolicy.NEVER)){
		  fr.setActiveButton( "MenuItem.actions.assignment.viewdetails", false );
		} else {
		  fr.setActiveButton( "MenuItem.actions.assignment.viewdetails", true );
		}
		fr.setActiveButton("MenuItem.actions.assignment.help", false);
		fr.setActiveButton("MenuItem.actions.practice.quit_save", true);

		fr.setModuleTitle(testName);
		fr.setContent(RESULT);
		fr.manage();
	}

	@Override
	public void init() {

		super.init();
		
		//initialize some data 
		sheet = student.getCurrent();
		
		pm = PageManager.getPageManager(sheet, PageManager.LONG, getHttpServletRequest());
		
		// The page defaults to 0 when absent; a non-numeric value throws NumberFormatException.
		currPage = Integer.parseInt(cgi.getProperty("currPage", "0"));
		shownPage = currPage;

		// Saving the answers from the submitted page before any action runs is what keeps answers
		// when the student navigates or grades.
		if ( ! cgi.containsKey(NO_LOAD) ) {
			Enumeration e = pm.getQuestionNumbers(currPage);
			while ( e.hasMoreElements() ) {
				int i = ((Integer)e.nextElement()).intValue();
				sheet.setResponse(i, super.getResponse(i) );
			}
		}
		fr = new QuestionFrame(this);
	}
	
	public void run() {

		// A missing or unknown actionID falls through to the default action.
		String action = cgi.getProperty("actionID", "");

		if ( action.equals("back") ) {

			backAction();

		} else if ( action.equals("goto") ) {

			String gotoPage = (String)cgi.get("goto");
			// The requested page becomes both the field and the currPage property before showPage
			// checks and renders it.
			currPage = Integer.parseInt(gotoPage);
			cgi.put("currPage", gotoPage);

			showPage();

		} else if ( action.equals("next") ) {
			
			nextAction();

		} else if ( action.equals("grade") || action.equals("viewgrade") ) {

			gradeAction();

		} else if ( action.equals("viewdetails") ) {

			detailsAction();

		} else if ( action.equals("showQuestion") ) {

			showQuestionAction();

		} else if ( action.equals("showAllQuestions") ) {

			showAllQuestionsAction();

		} else if ( action.equals("quit_save") ) {

		 // quit_save renders through a fresh frame showing only CLOSE_AND_REFOCUS.
		 fr = new QuestionFrame(this);
		 fr.setContent(CLOSE_AND_REFOCUS);
		 fr.manage();
		
		} else {
			
			justLoaded = true;

			defaultAction();
		}
	}

	private void backAction() {
		// Clamps at the first page: 0 stays 0 and 3 becomes 2. The predecrement also updates the
		// field that showPage reads.
		cgi.put("currPage", "" + ((currPage < 1)?0:--currPage) );
		showPage();
	}

	private void nextAction() {
		// next stops at lastPage, so repeated presses on the last page re-show it.
		if ( currPage < pm.lastPage() ) {
			++currPage;
		}
		cgi.put("currPage", "" + currPage);
		showPage();
	}

	private void gradeAction() {
		
		// Every question that is not OK is re-initialized before grading or the syntax check.
		for ( int i=0; i<sheet.getSize(); i++ ) {

			if ( ! sheet.getQuestion(i).isQuestionOK() ) {
				sheet.getQuestion(i).initialize();
			}
		}


		// A value of true skips the syntax report. detailsAction passes really-grade as true
		// through hide.
		if ( cgi.getProperty("really-grade", "false").equals("true") ) {

			grade();

		} else {

			String syntaxReport;

			if ( (syntaxReport = getSyntaxReport()).length() == 0 ) {

				grade();

			} else {

				cgi.put("message", syntaxReport);

				// The page is stored one ahead so that back, which decrements, returns to the page
				// grading started from: from page 2 the field holds 3, and back yields 2.
				hide("currPage", "" + (currPage+1));
				
				fr.setModuleTitle(testName);
				fr.setContent(SYNTAX_REPORT);

				fr.setActiveButton( "MenuItem.actions.assignment.back", true );
				fr.setActiveButton( "MenuItem.actions.assignment.next", false );
				fr.setActiveButton( "MenuItem.spacer", false );
				fr.setActiveButton( "MenuItem.actions.assignment.grade", true );
				fr.setActiveButton("MenuItem.actions.assignment.help", true);
				fr.setActiveButton("MenuItem.actions.practice.quit_save", true);

				fr.manage();
			}
		}
	}

	private void detailsAction() {
		cgi.put("details", ViewRecord.displayAllQuestionDetails(sheet));
		hide("really-grade","true");

		deliverAssignmentDetails();
	}

	private void showQuestionAction() {
		// A missing or non-numeric show parameter throws.
		int i = Integer.parseInt( cgi.getProperty("show") );
		cgi.put("details", ViewRecord.displayQuestionDetails(i,sheet));

		deliverAssignmentDetails();
	}

	private void showAllQuestionsAction() {
		cgi.put("details", ViewRecord.displayAllQuestionDetails(sheet));

		deliverAssignmentDetails();
	}
	
	/**
	 * Shared by the three detail actions: it enables view grade and disables view details.
	 */
	private void deliverAssignmentDetails() {
		fr.setModuleTitle(testName);

		fr.setActiveButton( "MenuItem.actions.assignment.viewgrade", true );
		fr.setActiveButton( "MenuItem.actions.assignment.viewdetails", false);
		fr.setActiveButton("MenuItem.actions.assignment.help", true);
		fr.setActiveButton("MenuItem.actions.practice.quit_save", true);
		fr.setContent(ASSIGNMENT_DETAILS );

		fr.manage();
	}

	private void defaultAction() {
		showPage();
	}

	private void showPage() {

		// Pages refused by canGotoPage end the request through die.
		if ( canGotoPage(currPage) ) {

			cgi.put("module title", pm.getTitle(currPage) );
			String testInHtml = pm.getHeader(currPage);
			// A null header becomes empty; otherwise the header is followed by a separator.
			testInHtml = testInHtml==null?"":testInHtml + "\n<br><hr><br>\n\n";
			cgi.put("thisPageContains", pm.getPageDescription(currPage,PageManager.LONG) );
			if ( sheet.getAssignment().getPolicy().isShowCurrentGrade() ) showGrades( sheet, justLoaded, currPage );

			String[] tag = pm.getQuestionTags(currPage);

			String[] qu = pm.getQuestions(currPage);
			// tag and qu are indexed in parallel, one block per question.
			for ( int i = 0; i < tag.length; i++ ) {
				testInHtml += "<font size=\"+1\"><b>" + tag[i] + "</b></font><br>\n";
				testInHtml += "<table><tr><td width=20></td><td>"+ qu[i] + "</td></tr></table>"; 
				testInHtml += "<hr>\n\n";
			}

			testInHtml += pm.getFooter(currPage);

			// back is disabled on the first page and next on the last.
			if ( currPage == 0 ) {
				fr.setActiveButton( "MenuItem.actions.assignment.back", false );
			} else {
				fr.setActiveButton( "MenuItem.actions.assignment.back", true );
			}

			if ( currPage == pm.lastPage() ) {
				fr.setActiveButton( "MenuItem.actions.assignment.next", false );
			} else {
				fr.setActiveButton( "MenuItem.actions.assignment.next", true );
			}

			fr.setActiveButton( "MenuItem.actions.assignment.goto", true );
			fr.setActiveButton( "MenuItem.spacer", false );
			fr.setActiveButton( "MenuItem.actions.assignment.grade", true );
			fr.setActiveButton("MenuItem.actions.assignment.help", true);
			fr.setActiveButton("MenuItem.actions.practice.quit_save", true);

			cgi.put("testInHtml", testInHtml);
			cgi.put("pageDescription", getPageDescriptionList());

			// The current page is carried forward so that the next request's init and goto see it.
			hide("currPage");
			hide("goto", "" + currPage);

			if ( sheet.getAssignment().isInSessionGradeReported() ) {
   		 cgi.put("isInSessionGradeReported", "true");
			}

			fr.setContent(QUESTION_SHEET);
			fr.addStyleString(pm.getCSS(currPage));

			fr.manage();

		} else {

			die("You cannot view questions that you have already answered");
		}
	}

	private boolean canGotoPage(int newPage) {

		// The access test runs before any page decision.
		doAccessTest(getAssignment());
		
		// When resubmission is forbidden and the page changes, or the sheet was just loaded, the
		// page is allowed only if sheet.getResponse(newPage) is null. Otherwise every page is
		// allowed.
		if ( ! sheet.getAssignment().getPolicy().isAllowResubmitQuestion() && ( newPage != shownPage || justLoaded ) ) {
			Response response = sheet.getResponse(newPage);
			if ( response == null ) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}

}
