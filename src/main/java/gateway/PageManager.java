/*
 * Splits an answer sheet's questions into pages whose size comes from the assignment, and builds
 * each page's pieces as HTML strings: header and footer from annotations, the posed questions,
 * per-question tags, the questions' CSS, and a localized label saying which questions the page
 * holds. Each per-page method turns a zero-based page number into a half-open question range
 * through startIndex and stopIndex, so the last page may hold fewer questions. Page size and hint
 * setting are read once in the constructor, while the sheet is consulted on every call.
 */
package gateway;

import com.tallezo.mapleta.application.MessageUtils;
import com.tallezo.mapleta.gateway.GatewayService;

import gateway.question.Question;
import gateway.question.Version;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 *
 *  A PageManager generates header, footer, questions and title
 *  for a specific page of an answer sheet. 
 */
 
public class PageManager {
    /**
     *  The short page description style is
     *  <ul>
     *    <li> Question 3 </li>
     *  </ul>
     *  for example.
     */
    public final static int SHORT = 0;
 
    /**
     *  The long page description style is
     *  <ul>
     *   <li> Questions 3 to 5 of 17 </li>
     *  </ul>
     *  for example.
     */
    public final static int LONG = 1;
 
    /**
     *  The standard style. Currently translated to LONG
     */
    public final static int STANDARD_STYLE = LONG;

 
   /**
     * return a PageManager for the answersheet; the style is ignored
     *
     */
    public final static PageManager getPageManager(AnswerSheet sheet,
    	int style,HttpServletRequest httpServletRequest)
    {
	// The style argument plays no part in the result.
	return new PageManager(sheet,httpServletRequest);
    }
 
    /**
     * quPerPage is the divisor in lastPage and the step in startIndex, so the assignment must give
     * a positive value.
     */
    PageManager(AnswerSheet as,HttpServletRequest httpServletRequest) {
	Assignment asgn=as.getAssignment();
	sheet=as;
	quPerPage=asgn.getQuPerPage();
	showHints=asgn.isHintsShown();
	request = httpServletRequest;
    }
 
    public String getHeader(int pageNum) {
	// The header begins with the assignment's header text; each question on the page whose
	// annotation has position 2 adds a <P> and that annotation.
	StringBuffer sb=new StringBuffer(sheet.getAssignment().getHeaderText());
	int start=startIndex(pageNum);
	int stop=stopIndex(pageNum);
	for (int i=start; i<stop; i++) {
	    // annotation position 2: header
	    if (sheet.getAnnotation(i)!=null &&
		sheet.getAnnotationPosition(i)==2) {
		sb.append("<P>\n").append(sheet.getAnnotation(i));
	    }
	}
	return sb.toString();
    }
 
    public String getFooter(int pageNum) {
	// Unlike the header, the footer starts empty and collects only annotations with position 3.
	StringBuffer sb=new StringBuffer();
	int start=startIndex(pageNum);
	int stop=stopIndex(pageNum);
	for (int i=start; i<stop; i++) {
	    // annotation position 3: footer
	    if (sheet.getAnnotation(i)!=null &&
		sheet.getAnnotationPosition(i)==3) {
		sb.append("<P>\n").append(sheet.getAnnotation(i));
	    }
	}
	return sb.toString();	
    }
 
    public String getPageDescription(int pageNum, int style) {
	String description;
	// Example with 3 questions per page and 7 questions: page 1 gives start 3 and stop 6, so the
	// default case passes 4, 6 and 7; page 2 gives start 6 and stop 7, so case 1 passes 7 and 7.
	if (style==LONG) {
	    description="";
	    int stop=stopIndex(pageNum);
	    int start=startIndex(pageNum);
	    switch(stop-start) {
	    case 1:
		description += MessageUtils.getMessage("PageManager.QuestionOf.Label", 
						  new Object[] {new Integer(start+1), 
								new Integer(sheet.getSize())});
		break;
	    case 2:
		description += MessageUtils.getMessage("PageManager.QuestionsOf.LabelA", 
						  new Object[] {new Integer(start+1), 
								new Integer(start+2),
								new Integer(sheet.getSize())});
		break;
	    default:
		description += MessageUtils.getMessage("PageManager.QuestionsOf.LabelB", 
						  new Object[] {new Integer(start+1), 
								new Integer(stop),
								new Integer(sheet.getSize())});
		break;
	    }	    
	} else {
	    // Any style other than LONG lands here and gets the same range without the total.
	    int stop=stopIndex(pageNum);
	    int start=startIndex(pageNum);
	    
	    switch(stop-start) {
	    case 1:
		description = MessageUtils.getMessage("PageManager.Question.Label", 
						 new Object[] {new Integer(start+1)});
		break;
	    case 2:
		description = MessageUtils.getMessage("PageManager.Questions.LabelA", 
						 new Object[] {new Integer(start+1), 
							       new Integer(start+2)});
		break;
	    default:
		description = MessageUtils.getMessage("PageManager.Questions.LabelB", 
						 new Object[] {new Integer(start+1), 
							       new Integer(stop)});
		break;
	    }
	}
	return description;
    }
 
    /**
     *  Get an enumeration of the question numbers on pageNum.
     *
     */
    public Enumeration getQuestionNumbers(final int pageNum) { 
	// The range is computed inline with the same clamping as startIndex and stopIndex, and pos
	// advances once per nextElement.
	return new Enumeration() {
		int start=pageNum*quPerPage;
		int stop=((pageNum+1)*quPerPage<sheet.getSize()) ?
		    (pageNum+1)*quPerPage : sheet.getSize();
		int pos=start;
		public boolean hasMoreElements() {
		    if (pos<stop) {
			return true;
		    } else {
			return false;
		    }
		}
		public Object nextElement() {
		    return new Integer(pos++);
		}
	    };
    }
    public String[] getQuestionTags(int pageNum) {
	int start=startIndex(pageNum);
	int n=stopIndex(pageNum)-start;
	// Tags number questions from one, so k is one-based and k-1 is the sheet index; page 0 with 2
	// per page yields tags for questions 1 and 2.
	start++;
	String [] tags=new String[n];
	for (int i=0; i<tags.length; i++) {
	    int k=i+start;
	    int w=sheet.getWeighting(k-1);
	    boolean wrong = sheet.getAnswerSheetItemDTO(k-1).isWrong();
	    sheet.getQuestion(k-1);
	    // Both branches of the w>1 test append the same points text; the correct-answer image is
	    // added only when the sheet item is not marked wrong.
	    tags[i]=MessageUtils.getMessage("PageManager.Question") + " " + k + ": (" + w + ((w>1) ? 
	        " " + MessageUtils.getMessage("PageManager.Points") + ")" : " " + MessageUtils.getMessage("PageManager.Points") + ")") + 
	        ((!wrong) ? "<img src='"+GatewayService.getServerURL()+"modules/skin/images/grading/correct_small.gif'" + ">" : "");
	}
	return tags;
    }
 
    
    
    
 
    /**
     *   Poses all question on page<i>pageNum</i>
     *   by cumulating their output in a String[].
     *
     */
    public String[] getQuestions(int pageNum) {
	int start=startIndex(pageNum);
	int n=stopIndex(pageNum)-start; // number of questions
	String [] qus=new String[n];
	for (int i=0; i<qus.length; i++) {
	    int k=i+start; // question number
	    StringBuffer sb=new StringBuffer();
	    Question q=sheet.getQuestion(k);
	    // The incomplete message is shown only for a question that is not OK and not complete; a
	    // question that is not OK but complete yields an empty string.
	    if (!q.isQuestionOK() &&
		(!q.isComplete() ||
		 !q.isComplete(q.getVersion())) ) {
		sb.append(q.getIncompleteMsg());
	    }
	    if (q.isQuestionOK()) {
		Version vers=sheet.getVersion(k);
		String annotation=sheet.getAnnotation(k);
		int    pos=sheet.getAnnotationPosition(k);
		// annotation position 0: above the question
		if (annotation!=null && pos==0) {
		    sb.append(annotation).append("<P>\n");
		}
		  sb.append("<DIV CLASS=\"questionstyle\">");
		  // The zero-based index k is passed both as the string id and as the number; annotations
		  // at position 0 go above the div and at position 1 below it.
		  sb.append(q.poseInHtml("" + k,
		     sheet.getResponse(k),vers,showHints,k, request));
		  sb.append("</DIV>");
		// annotation position 1: below the question
		if (annotation!=null && pos==1) {
		    sb.append("<BR><BR>\n").append(annotation);
		}
	    }
	    qus[i]=sb.toString();
	}
	return qus;
    }

    public String getCSS(int pageNum) {
      StringBuffer sb = new StringBuffer();
      int start=startIndex(pageNum);
      int stop = stopIndex (pageNum);
      for (int i = start; i < stop ; i++) {
        Question q = sheet.getQuestion(i);
        // Questions without a global.style entry contribute an empty string.
        sb.append(q.getEnv("global.style", ""));
      }
      return sb.toString();
    }
 
    public String getTitle(int pageNum) {
	return sheet.getAssignment().getName();
    }
 
    /** Returns the page index of the last page. 
     */
    public int lastPage() {
        // Example: 7 questions at 3 per page gives (7-1)/3 = 2, so pages 0 to 2; an empty sheet
        // gives -1/3, which Java truncates to 0.
        return (sheet.getSize()-1)/quPerPage;
    }
    private int startIndex(int pageNum) {
	return pageNum*quPerPage;
    }
    private int stopIndex(int pageNum) {
	// Clamping to the sheet size keeps the last page from running past the final question.
	int stop=(pageNum+1)*quPerPage;
	return (stop<sheet.getSize()) ? stop : sheet.getSize();
    }
 
    //  instance variables
 
    private AnswerSheet sheet;
    private int quPerPage;
    private boolean showHints=false;
    private HttpServletRequest request = null;
}
