package quavoNo;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.persistence.factory.ServiceFactory;
import com.tallezo.mapleta.persistence.service.exception.ServiceProviderException;
import com.tallezo.mapleta.pm.dto.AssignmentPolicyDTO;
import com.tallezo.mapleta.utilities.struts.ActionUtils;

import gateway.AbstractQuestionSheet;
import gateway.AnswerSheet;
import gateway.Assignment;
import gateway.PageManager;
import gateway.Student;
import gateway.question.Question;
import gateway.response.Response;

import java.io.File;
import java.util.Enumeration;

import skin.QuestionFrame;

public class QuestionSheet extends AbstractQuestionSheet {
	
	public static final String NO_LOAD = "noLoad";
	
	final static File QUESTION_SHEET = new File(QuavoNo.PROCTORED_TEST,
			"questionSheet.html");
	private static final File TEST_EXPIRED = new File(QuavoNo.PROCTORED_TEST,
			"testExpired.html");

	private PageManager pm;
	private int currPage; // current page number
	private QuestionFrame fr; //the question frame
	private boolean justLoaded = false;

	protected String getGradingModuleName() {
		return gradeQuavoNo.Login.class.getName();
	}

	//preliminary syntax check over all pages: missing responses and format errors
	private String getSyntaxReport() {
		AnswerSheet sheet = active.getAnswerSheet();
		String message = "";
		cgi.put("module title", pm.getTitle(currPage));
		//go through all questions
		for (int p=0; p<=pm.lastPage(); p++){
			String [] questionTags = pm.getQuestionTags(p);
			// get the question for the page.
			Enumeration<?> qus = pm.getQuestionNumbers(p);
            for (int k=0; k < questionTags.length; k++) { 
                int i = (Integer)qus.nextElement();
                Question qu = sheet.getQuestion(i);
				// An improperly set up question is initialized before its format errors are
				// checked.
				if(!qu.isQuestionOK()) 
					qu.initialize();
                //check for missing responses
                if(sheet.getResponse(i) == null){
                message += "<tr valign=center><td nowrap>";
                message += "<a href=\"javascript: doReturn(" + p + ")\">"; 
                message += "<b>" + questionTags[k] + "</b>";
                message += "</a></td>";
                message += "<td nowrap>" + MessageUtils.getMessage("QuestionSheet.NotAnsweredYet")
                                       + "</td></tr>\n";
                }
                //check for question-specific formatting errors
                else{
                	String formatErrors;
                	if(null != (formatErrors = qu.getFormatErrors(sheet.getResponse(i), sheet.getVersion(i)))){
                        message += "<tr valign=center><td nowrap>";
                        message += "<a href=\"javascript: doReturn(" + p + ")\">"; 
                        message += "<b>" + questionTags[k] + "</b>";
                        message += "</a></td>";
                        message += "<td nowrap>" + formatErrors
                        		+ "</td></tr>\n";
                	}
                }
            }
        }
		// An empty result means no missing answers and no format errors. The table is added only
		// when there are rows.
		if (message.length() > 0) {
			message = "<table>\n" + message + "</table>\n";
		}    
		return message;
	}
	
	protected void requestGrade(){
		AnswerSheet sheet = active.getAnswerSheet();
		// Any question not properly set up is initialized before control passes to the grading
		// module.
		for (int i = 0; i < sheet.getSize(); i++)
			if (!sheet.getQuestion(i).isQuestionOK()) // question is not properly set up
				sheet.getQuestion(i).initialize(); // reset it
		run(gradeQuavoNo.Login.class);
	}

	public void init() {
		//forcing the mode
		hide("assignment_mode",Assignment.Mode.PROCTORED.getName());
		super.init();
		cgi.put("QuestionSheet",this.getClass().getName());
		fr = new QuestionFrame(this);
	}
	
	// run - show question sheet in current state.
	// Note: the layout is *always* pagemanager, question, pageturner.
	public void run() {
		String action = cgi.getProperty("actionID","");
		//Any quitting from the question sheet is by pressing the prominent button
		if (action.equals("quit_save")) {
			if (null != getSession().getAttribute("context") && null != active) {
				saveCurrentPage(active);
			}
			//close the question frame
			fr.setContent(CLOSE_AND_REFOCUS);
			fr.manage();
			return;
		//continue as usual
		} else if (active == null) {
			die(MessageUtils.getMessage("QuestionSheet.CurrentlyNoActiveTest"));
		} else if (getAssignment(student) == null) {
			die(MessageUtils.getMessage("QuestionSheet.NoSuchAssignment",
								       new Object[]{testName}));
		} else if (testId != active.getAssignmentClassId()) {
			// The active assignment has to be graded first.
			die(MessageUtils.getMessage("QuestionSheet.UngradedTestMustGrade",
					                    new Object[]{active.getAssignmentClassName(), getClassName()}));
		} else if (securityProblem()) {
			retrictedAssignmentRedirect();
			return;
		}

		//This saves response and updates the sheet
		saveCurrentPage(active); 

		//The test has expired.
		if (expired()) {
			fr.setActiveButton("MenuItem.actions.assignment.back",false);
			fr.setActiveButton("MenuItem.actions.assignment.next",false);
			fr.setActiveButton("MenuItem.spacer",false);
			fr.setActiveButton("MenuItem.actions.assignment.grade", true);
			fr.setActiveButton("MenuItem.actions.assignment.help", true);
			fr.setActiveButton("MenuItem.actions.assignment.quit_save", false);
			fr.setContent(TEST_EXPIRED);
			fr.setAction(getGradingModuleName());
			fr.manage();
			return;
		} 

		if (action.equals("next")) {
			// Next stops at the last page.
			if (currPage < pm.lastPage()) {
				currPage++;
			}
			cgi.put("currPage", "" + currPage);
			showPage();
		} else if (action.equals("back")) {
			// Back clamps at 0. Page 3 becomes 2, and page 0 stays 0.
			cgi.put("currPage", "" + ((currPage < 1) ? 0 : --currPage));
			showPage();
		} else if (action.equals("goto")) {
			String gotoPage = (String)cgi.get("goto");
			// A goto is honoured only inside 0..lastPage and when resubmission is allowed;
			// otherwise the page stays. A missing or non-numeric value throws
			// NumberFormatException.
			int requestedPage = Integer.parseInt(gotoPage);
			if (requestedPage >= 0 && requestedPage <= pm.lastPage()
					&& active.getAssignment().getPolicy().isAllowResubmitQuestion()) {
				currPage = requestedPage;
			}
			cgi.put("currPage", "" + currPage);
			showPage();
		} else if (action.equals("grade")) {
			String syntaxReport;
			// really-grade skips the report. Grading also proceeds when the report is empty or
			// resubmission is not allowed, because the student could not go back to fix answers.
			if(cgi.getProperty("really-grade","false").equals("true")){ //no more questions -- go grade
				requestGrade();
			}
			else if((syntaxReport = getSyntaxReport()).length()==0 || !active.getAssignment().isAllowResubmitQuestion()){ //go grade
				requestGrade();
			} else { //back to questions to fix
				cgi.put("message", syntaxReport);
				cgi.put("pageDescription", getPageDescriptionList());
				// A stored currPage of 2 is shown as page 3.
				hide("currPage", ""+(currPage+1)); //pages are shown counting from 1
				fr.setContent(SYNTAX_REPORT);
				fr.setActiveButton("MenuItem.actions.assignment.back",true);
				fr.setActiveButton("MenuItem.actions.assignment.next",false);
				fr.setActiveButton("MenuItem.spacer",false);
				fr.setActiveButton("MenuItem.actions.assignment.grade",true);
				fr.setActiveButton("MenuItem.actions.assignment.help",true);
				fr.setActiveButton("MenuItem.actions.assignment.quit_save",true);
				fr.manage();
			}
		} else if (action.equals("quit_save")) {
			fr = new QuestionFrame(this); 
			fr.setContent(CLOSE_AND_REFOCUS); //remove frame and go to the assignment browser
			fr.manage();
		} else if (action.equals("refresh")) {
			//refresh page (in case resource has changed; note that parameters are otherwise not refreshed)
			cgi.put("currPage", "" + currPage);
			showPage();
		} else if (action.equals("reporttaskswitch")) {
			hide("currPage", ""+(currPage+1));
			reportTaskSwitch(fr);
		} else { //on new test or re-entry
			cgi.put("currPage", "0");
			justLoaded = true;
			showPage();
		}
	}
	
	private boolean haveResponseForPage(int newPage){
		try {
			Response response = active.getAnswerSheet().getResponse(newPage);
			if(null != response) return true;
		} catch (IndexOutOfBoundsException ex) {
		}
		return false;
	}

    // Take new info from the cgi object and store in question sheet.
	@SuppressWarnings("unchecked")
	private void saveCurrentPage(Student.ActiveTestRecord active) {

        // A request without currPage starts at page 0. An out-of-range page falls back to 0 but
        // stores no responses, because validPage keeps the original result.
        String currPageString = cgi.getProperty("currPage","0");
        currPage = Integer.parseInt(currPageString);

        // Rebuild pm for question sheet.
        pm = PageManager.getPageManager(active.getAnswerSheet(), PageManager.LONG, getHttpServletRequest());

        boolean validPage = currPage >= 0 && currPage <= pm.lastPage();
        if (!validPage) {
            currPage = 0;
        }

		// Save all valid responses for this page
		if (!cgi.containsKey(NO_LOAD) && validPage) {
			Enumeration<?> e = pm.getQuestionNumbers(currPage);
			while (e.hasMoreElements()) {
				int i = (Integer)e.nextElement();
				Response response = super.getResponse(i);
				// The flag passed to getMathMLMap is true only for the page's last question.
				if (null != response) response.imgTag2MathML(getMathMLMap(!e.hasMoreElements()));
				active.getAnswerSheet().setResponse(i,response);
			}
		}
		// The student is saved even when no responses were stored.
		student.save();
	}

	private void showPage() {
	
        doAccessTest(getAssignment());
		Boolean wentToPage = showAllowedPage(currPage);
		if (!wentToPage) {
			die(MessageUtils.getMessage("Test.CannotResumbit", new Object[]{""}));
		}
	}
	
	private void showActualPage() {

		// COC alert
		createCOCAlert();

		cgi.put("module title", pm.getTitle(currPage));
        String testInHtml = pm.getHeader(currPage);
        // A null header becomes empty. Otherwise a separator follows it.
        testInHtml = (testInHtml==null) ? "" : testInHtml + "\n<br><hr><br>\n\n";

        cgi.put("thisPageContains", pm.getPageDescription(currPage,PageManager.LONG)); //to show correct text

		AssignmentPolicyDTO policy = active.getAssignment().getPolicy();
		if(policy.isShowCurrentGrade())
			showGrades(active.getAnswerSheet(), justLoaded, currPage);
		if(!policy.isAllowResubmitQuestion() && justLoaded) //For first entry show no-allow warning on OK button
			cgi.put("showNoAllowResubmitWarning", "true");
		
        // Add clocks if needed.
		putTimersIntoRequest(this);

        // Get the question for the page.
        String[] tag = pm.getQuestionTags(currPage);
        String[] qu = pm.getQuestions(currPage);

        for (int i=0; i < tag.length; i++) {
            testInHtml += "<font size=\"+1\"><b>" + tag[i] + "</b></font>" + "<br>\n";
            testInHtml += "<table><tr><td width=20></td><td>" + qu[i] + "</td></tr></table>"; 
            testInHtml += "<p><hr><p>\n\n";
        }

        testInHtml += pm.getFooter(currPage);
        // Back is enabled only after the first page and when resubmission is allowed. Next is
        // disabled on the last page.
        if(currPage != 0 && policy.isAllowResubmitQuestion()){
        	fr.setActiveButton("MenuItem.actions.assignment.back",true);
		} else {
			fr.setActiveButton("MenuItem.actions.assignment.back",false);
		}
		if(currPage == pm.lastPage()) {
			fr.setActiveButton("MenuItem.actions.assignment.next",false);
        } else {
			fr.setActiveButton("MenuItem.actions.assignment.next",true);
		}
		if(policy.isAllowResubmitQuestion()){
			cgi.put("pageDescription", getPageDescriptionList());
			fr.setActiveButton("MenuItem.actions.assignment.goto",true);
		} else {
			fr.setActiveButton("MenuItem.actions.assignment.goto",false);
		}
		fr.setActiveButton("MenuItem.spacer",false);
		fr.setActiveButton("MenuItem.actions.assignment.grade", true);
		fr.setActiveButton("MenuItem.actions.assignment.help", true);
		fr.setActiveButton("MenuItem.actions.assignment.quit_save", true);
        cgi.put("testInHtml", testInHtml);
        if (active.getAnswerSheet().getAssignment().isInSessionGradeReported()) cgi.put("isInSessionGradeReported", "true");
		
		// This reads back the currPage just put into cgi, rebuilds pm and saves the student.
		saveCurrentPage(active);
		hide("currPage");
		hide("goto", ""+currPage);		
		// model
        fr.setContent(QUESTION_SHEET);
		fr.addStyleString(pm.getCSS(currPage));
		//show this page
		fr.manage();
	}
	
	//create the COC alert in the session for the display.
	private void createCOCAlert() {
		// The alert appears only on the first load of a retake of a targeted assignment. A service
		// failure counts as not completed.
		if ("retake".equals(cgi.get("newTest")) && justLoaded && active.getAssignment().isTargeted()) {
            boolean completed;
            try {
                completed = ServiceFactory.answerSheetItemService().isCOCTestCompleted(active.getId());
            } catch (ServiceProviderException e) {
                e.printStackTrace();
                completed=false;
            } 
            if (completed) ActionUtils.setAlert(getHttpServletRequest(), MessageUtils.getMessage("msg.Assignment.Targeted.Done", new Object[]{active.getAssignmentClassName()}));
            else ActionUtils.setAlert(getHttpServletRequest(), MessageUtils.getMessage("msg.Assignment.Targeted.Retake", new Object[]{active.getAssignmentClassName()}));
		}
	}

	//Show the requested page if allowed; if resubmission is not allowed, show the last worked page instead.
	// Always returns true.
	private Boolean showAllowedPage(int requestedPage) {

		//If resubmission is not allowed, go to the page indicated by progress
		if (!active.getAssignment().getPolicy().isAllowResubmitQuestion() && (currPage != requestedPage || justLoaded)) {
			currPage = active.getLastQuestionWorked(); 
			cgi.put("currPage", ""+currPage);
			showActualPage();
		} else {
			currPage = requestedPage;
			cgi.put("currPage", ""+requestedPage);
			showActualPage();
		}
		return true;
	}
	
	private String getPageDescriptionList(){
		StringBuffer sb = new StringBuffer();
		// This produces quoted, comma-separated descriptions with no trailing comma. For example,
		// lastPage 2 gives "a", "b", "c".
		for(int i=0; i<pm.lastPage(); i++)
			sb.append("\"").append(pm.getPageDescription(i,PageManager.SHORT)).append("\", ");
		sb.append("\"").append(pm.getPageDescription(pm.lastPage(),PageManager.SHORT)).append("\"");
		return sb.toString();
	}
}
